/*
 * Stand-in for the SAT device's native library (sat.dll): the device is hardware that these
 * machines lack. It exports only the two functions that SATLib maps, and computes each reply
 * "sessao|codigo|mensagem" from its input. The activation code is compared with the environment
 * setting SAT_CODIGO_ATIVACAO (default 12345678).
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char retorno[256];

// verifica o codigo de ativacao informado
static int codigoValido(const char *codigoAtivacao) {
	const char *esperado = getenv("SAT_CODIGO_ATIVACAO");
	return strcmp(codigoAtivacao, esperado ? esperado : "12345678") == 0;
}

// monta a mensagem de retorno
static const char *responder(int numeroSessao, const char *codigo, const char *mensagem) {
	snprintf(retorno, sizeof retorno, "%d|%s|%s", numeroSessao, codigo, mensagem);
	return retorno;
}

const char *EnviarDadosVenda(int numeroSessao, const char *codigoAtivacao, const char *dadosVenda) {
	if (!codigoValido(codigoAtivacao))
		return responder(numeroSessao, "06001", "Codigo de ativacao invalido");
	if (!strstr(dadosVenda, "<CFe"))
		return responder(numeroSessao, "06010", "Erro de validacao do conteudo");
	return responder(numeroSessao, "06000", "Emitido com sucesso");
}

const char *CancelarUltimaVenda(int numeroSessao, const char *codigoAtivacao, const char *chave, const char *dadosCancelamento) {
	if (!codigoValido(codigoAtivacao))
		return responder(numeroSessao, "07001", "Codigo de ativacao invalido");
	if (!strstr(dadosCancelamento, chave))
		return responder(numeroSessao, "07007", "Chave de acesso nao confere");
	return responder(numeroSessao, "07000", "Cancelamento realizado");
}
