/*
 * Runs the comunicador in its own process (it ends with System.exit) in a temporary folder laid
 * by stubs/sat.sh, so that c:/jfood/... resolves there.
 */
package sistema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrincipalTest {

	/**
	 * The rule gives each test a fresh folder and deletes it when the test ends, so runs share no
	 * files.
	 */
	@Rule
	public TemporaryFolder temporaria = new TemporaryFolder();

	// cria a pasta de execucao com o substituto do sat
	private File pastaComSat() throws Exception {
		File pasta = temporaria.newFolder();
		// The script gets the folder path as its only argument and must exit with 0, or the test
		// fails before the comunicador runs.
		assertEquals(0, new ProcessBuilder("bash", "stubs/sat.sh", pasta.getPath()).inheritIO().start().waitFor());
		return pasta;
	}

	private void escrever(File pasta, String arquivo, String texto) throws Exception {
		// Writes the input file as UTF-8 and replaces any earlier content, so one folder can be
		// reused across several runs.
		Files.write(new File(pasta, "c:/jfood/" + arquivo).toPath(), texto.getBytes("UTF-8"));
	}

	private String retorno(File pasta) throws Exception {
		// Reads the file where the comunicador leaves its result or its error message.
		return new String(Files.readAllBytes(new File(pasta, "c:/jfood/retornosat.txt").toPath()), "UTF-8");
	}

	// executa o comunicador na pasta dada e devolve o codigo de saida
	private int executar(File pasta, String... args) throws Exception {
		// Uses the test's own JVM and class path, so sistema.Principal is found without packaging.
		List<String> comando = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "sistema.Principal"));
		comando.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(comando).directory(pasta).inheritIO();
		// The variable holds the same value as the activation code passed as the second argument
		// in the passing runs.
		pb.environment().put("SAT_CODIGO_ATIVACAO", "123456");
		return pb.start().waitFor();
	}

	@Test
	public void venda() throws Exception {
		File pasta = pastaComSat();
		escrever(pasta, "satvenda.xml", "<CFe><infCFe><det nItem=\"1\"><prod><xProd>Pizza</xProd></prod></det>"
				+ "<det nItem=\"2\"><prod><xProd>Suco</xProd></prod></det></infCFe></CFe>");
		// Arguments are operation, activation code and session number, and the result must begin
		// with that session number.
		assertEquals(0, executar(pasta, "venda", "123456", "7"));
		assertTrue(retorno(pasta), retorno(pasta).startsWith("7|06000|"));
	}

	@Test
	public void cancelamento() throws Exception {
		File pasta = pastaComSat();
		escrever(pasta, "satcancelamento.xml", "<CFeCanc><infCFe chCanc=\"CFe3512\"/></CFeCanc>");
		// The fourth argument matches the chCanc attribute written into the XML just above.
		assertEquals(0, executar(pasta, "cancelamento", "123456", "8", "CFe3512"));
		assertTrue(retorno(pasta), retorno(pasta).startsWith("8|07000|"));
	}

	@Test
	public void erros() throws Exception {
		File pasta = pastaComSat();
		// No satvenda.xml exists yet, so the run fails and the message names the missing file.
		assertEquals(1, executar(pasta, "venda", "123456", "1"));
		assertTrue(retorno(pasta), retorno(pasta).contains("satvenda.xml"));
		escrever(pasta, "satvenda.xml", "<CFe/>");
		assertEquals(1, executar(pasta, "venda", "errado", "2"));
		assertTrue(retorno(pasta), retorno(pasta).startsWith("2|06001|"));
		// A non-numeric session number leaves only the parse exception's message in the result.
		assertEquals(1, executar(pasta, "venda", "123456", "x"));
		assertEquals("For input string: \"x\"", retorno(pasta));
		assertEquals(1, executar(pasta, "cancelamento", "123456", "3"));

		// The script is not run here, so only c:/jfood exists and sat.dll is absent.
		File semSat = temporaria.newFolder();
		new File(semSat, "c:/jfood").mkdirs();
		assertEquals(1, executar(semSat, "venda", "123456", "4"));
		assertEquals("O arquivo sat.dll n\u00e3o existe no diret\u00f3rio c:/jfood e por isso o processo foi encerrado.", retorno(semSat));
		assertEquals(1, executar(semSat, "venda", "123456"));
		assertEquals("O aplicativo comunicador deve ser inicializado com 3 ou 4 parametros!", retorno(semSat));
	}
}
