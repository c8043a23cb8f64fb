/*
 * JNA mapping of two native SAT functions, each taking a session number and activation code and
 * returning the reply text.
 */
package sistema;

import com.sun.jna.Library;

public interface SATLib extends Library {
	// envia o xml de venda para o equipamento SAT
	String EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda);
	// cancela a ultima operacao de venda
	String CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chave, String dadosCancelamento);
}
