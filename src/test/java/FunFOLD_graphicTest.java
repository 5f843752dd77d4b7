/*
 * Tests run FunFOLD_graphic.main with four arguments (a binding-site text file, a PDB path, a job
 * name and an output directory ending in "/") and then inspect what lands in that directory. The
 * tests expect a PyMOL script, a log and a PNG named after the job. A missing sites file should
 * produce a printed message rather than an exception.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FunFOLD_graphicTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void drawsBindingSites() throws Exception {
		File dir = tmp.newFolder("job");
		File pdb = tmp.newFile("tiny.pdb");
		// Three CA atom records in fixed PDB columns give residues 1, 2 and 3.
		Files.write(pdb.toPath(), (
				"ATOM      1  CA  ALA A   1       0.000   0.000   0.000\n" +
				"ATOM      2  CA  GLY A   2       3.800   0.000   0.000\n" +
				"ATOM      3  CA  SER A   3       5.000   3.500   0.000\n").getBytes("UTF-8"));
		File sites = tmp.newFile("sites.txt");
		// The header line names no residues. The two site lines use a comma and a semicolon and
		// repeat residue 2, yet each of residues 1 to 3 must be drawn.
		Files.write(sites.toPath(), "Predicted sites\nBinding site: 1,2\nBinding site: 3;2\n".getBytes("UTF-8"));
		FunFOLD_graphic.main(new String[] {sites.getPath(), pdb.getPath(), "job7", dir.getPath() + "/"});

		String script = read(new File(dir, "pymol.script"));
		for (String resi : new String[] {"1", "2", "3"}) {
			assertTrue(script.contains("show sticks, resi " + resi + ";"));
			// (?s) lets .* cross newlines, and " ?" accepts an optional space before the comma.
			assertTrue(script.matches("(?s).*color blue ?, resi " + resi + ";.*"));
		}
		assertTrue(script.contains("zoom resi 3, 15;"));
		assertTrue(script.contains("save " + dir.getPath() + "/job7_binding_site.png"));
		String log = read(new File(dir, "pymolgraph.out.log"));
		assertTrue(log, log.contains("Label: labelled"));
		assertFalse(log, log.contains("Error"));
		byte[] png = Files.readAllBytes(new File(dir, "job7_binding_site.png").toPath());
		// The first eight bytes must equal the PNG file signature, so a real image was written.
		assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, Arrays.copyOf(png, 8));
	}

	@Test
	public void sitesFileNameWithoutDotIsDrawn() throws Exception {
		File sites = tmp.newFile("sites");
		Files.write(sites.toPath(), "Binding site: 1,2\n".getBytes("UTF-8"));
		// x.pdb does not exist, and the sites file name has no extension; the script must still
		// select residue 2.
		FunFOLD_graphic.main(new String[] {sites.getPath(), "x.pdb", "job7", tmp.getRoot() + "/"});
		assertTrue(read(new File(tmp.getRoot(), "pymol.script")).contains("show sticks, resi 2;"));
	}

	@Test
	public void missingSitesFileIsPrintedNotThrown() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush makes each println reach the buffer before it is read.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			FunFOLD_graphic.main(new String[] {tmp.getRoot() + "/none.txt", "x.pdb", "job7", tmp.getRoot() + "/"});
		} finally {
			// Restoring in finally keeps later tests printing to the console even if main throws.
			System.setOut(old);
		}
		assertTrue(out.toString("UTF-8").startsWith("Error -- "));
	}
}
