/*
 * Command-line tool that reads a sale or cancellation XML from fixed files under c:/jfood and
 * passes it to the native SAT library through JNA. It writes the raw reply to retornosat.txt and
 * exits with 0 only when the reply's second pipe-separated field equals the expected success code.
 * main checks the arguments and that the DLL exists, then picks the operation from the first
 * argument. Any exception message goes into the same reply file, followed by exit code 1.
 */
package sistema;

import com.sun.jna.Native;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Principal {

	private SATLib sat;

	// processa operacao de venda pelo sat
	private String processarVenda(int numeroSessao,String codigoAtivacao) throws Exception {
		Path p = Paths.get("c:/jfood/satvenda.xml");
		// The whole file is decoded with the platform default charset and sent as the sale data.
		String dadosVenda = new String(Files.readAllBytes(p));
		return sat.EnviarDadosVenda(numeroSessao,codigoAtivacao,dadosVenda);
	}
	
	// processa operacao de cancelamento pelo sat
	private String processarCancelamento(int numeroSessao,String codigoAtivacao, String chave) throws Exception {
		Path p = Paths.get("c:/jfood/satcancelamento.xml");
		String dadosCancelamento = new String(Files.readAllBytes(p));
		// The key from the fourth argument goes along with the cancellation XML.
		return sat.CancelarUltimaVenda(numeroSessao,codigoAtivacao,chave,dadosCancelamento);
	}

	// verifica se o codigo de retorno da venda indica sucesso
	private boolean isVendaRealizadaComSucesso(String retorno) throws Exception {
		// For a reply "123|06000|...", the split gives field 1 = "06000", so this is true.
		return analisarCodigo("06000",retorno);
	}
	
	// verifica se o codigo de retorno do cancelamento indica sucesso
	private boolean isCancelamentoRealizado(String retorno) throws Exception {
		return analisarCodigo("07000",retorno);
	}

	// escreve a mensagem de retorno em um arquivo texto
	private void escreverRetorno(String mensagem) {
		try {
			// FileOutputStream without append truncates the file, so each call replaces the
			// previous message.
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream("c:/jfood/retornosat.txt"));
			osw.write(mensagem);
			osw.flush();
			osw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// compara o segundo campo da mensagem de retorno com o codigo esperado
	private boolean analisarCodigo(String codigo,String retorno) throws Exception {
		// A reply with no pipe counts as failure instead of throwing.
		if (retorno.contains("|")) {
			String campo = getCampo(retorno,1);
			return codigo.equals(campo);
		}
		return false;
	}
	
	// obtem o texto da mensagem de retorno na posicao dada
	private String getCampo(String retorno,int posicao) throws Exception {
		try {
			// The pipe is escaped because split takes a regex. Trailing empty fields are dropped,
			// so "123|" yields only ["123"] and index 1 throws.
			String[] vetor = retorno.split("\\|");
			return vetor[posicao];
		} catch (ArrayIndexOutOfBoundsException excecao) {
			throw new Exception("N\u00e3o foi poss\u00edvel acessar o elemento da posi\u00e7\u00e3o ["+posicao+"] na mensagem de retorno do SAT: "+retorno);	
		}
	}

	public static void main(String[] args) {
		Principal p = new Principal();
		try {
			// analisa se a quantidade de parametros eh esperada
			if (args.length != 3 && args.length !=4) {
				p.escreverRetorno("O aplicativo comunicador deve ser inicializado com 3 ou 4 parametros!");
				System.exit(1);
			}
			
			// analisa se a dll do sat esta presente no disco
			if (!Files.exists(Paths.get("c:/jfood/sat.dll"))) {
				p.escreverRetorno("O arquivo sat.dll n\u00e3o existe no diret\u00f3rio c:/jfood e por isso o processo foi encerrado.");
				System.exit(1);
			}

			// inicializa objeto de comunicacao com sat
			p.sat = Native.loadLibrary("c:/jfood/sat.dll",SATLib.class);
			
			// obtem os parametros passados ao aplicativo comunicador 
			String operacao = args[0];
			String codigoAtivacao = args[1];
			// A non-numeric session makes parseInt throw, which the catch below turns into a reply
			// message and exit code 1.
			int numeroSessao = Integer.parseInt(args[2]);
			String chave = null;

			// variavel que indica se a operacao realizada teve sucesso
			boolean sucesso = false;
			
			// processa conforme a operacao passada
			if (operacao.equals("venda")) { // processa operacao de venda
				String retorno = p.processarVenda(numeroSessao,codigoAtivacao);
				p.escreverRetorno(retorno);
				sucesso = p.isVendaRealizadaComSucesso(retorno);
			}
			else { // processa operacao de cancelamento
				// Any operation other than "venda" is treated as a cancellation. With only 3
				// arguments, this index throws and ends with exit code 1.
				chave = args[3];
				String retorno = p.processarCancelamento(numeroSessao,codigoAtivacao,chave);
				p.escreverRetorno(retorno);
				sucesso = p.isCancelamentoRealizado(retorno);
			}

			// sai do aplicativo
			System.exit((sucesso) ? 0: 1);
		} catch(Exception e) {
			// escreve a mensagem da excecao no arquivo texto associado
			p.escreverRetorno(e.getMessage());
			System.exit(1);
		}
	}
	
	
}
