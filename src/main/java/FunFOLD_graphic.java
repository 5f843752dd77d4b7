/*
 * Builds a PyMOL script from a binding-site list file and runs PyMOL on it to render a PNG of the
 * structure with the binding residues highlighted. The constructor does everything: it reads the
 * list, writes the script to jobDIR, then runs PyMOL and waits for it to finish.
 */
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.StringTokenizer;

public class FunFOLD_graphic {
	Runtime runtime = Runtime.getRuntime();
	Process process = null;

	public FunFOLD_graphic(String bslist, String graphic_file, String jobID, String jobDIR) {
		try {
			FileReader fr1 = new FileReader(bslist);
			BufferedReader br1 = new BufferedReader(fr1);
			String line = br1.readLine();
			DataOutputStream pymolscript;
			// jobDIR is joined to file names by plain concatenation, so it must end with a path
			// separator.
			pymolscript = new DataOutputStream(new FileOutputStream(jobDIR + "pymol.script"));
			StringBuffer sb = new StringBuffer();

			sb.append("load " + graphic_file + ";\n" +
					"hide lines;\n" +
					"show cartoon;\n" +
					"set bg_rgb,[1,1,1];\n" +
					"set label_size, -1;\n" +
					"label (n;ca),\"%s-%s\" % (resn,resi)\n" +
					"hide labels;\n");
			// The null guard keeps an empty list file from failing, since the loop body runs once
			// before the first check.
			do {
				if (line != null) {
					if (line.startsWith("Binding site:")) {
						
						// skip the "Binding" and "site" tokens; the third is the first residue
						StringTokenizer st = new StringTokenizer(line, ",;: ");
						String residue = st.nextToken();
						residue = st.nextToken();
						residue = st.nextToken();
						// For example, "Binding site: 12,45" zooms on residue 12, then residue 45
						// gets sticks, blue and a label in the loop.
						sb.append("zoom resi " + residue + ", 15;\n" +
								"show sticks, resi " + residue + ";\n" +
								"color blue , resi " + residue + ";\n" +
								"show labels, resi " + residue + ";\n");
						
						while (st.hasMoreTokens()) {
							residue = st.nextToken();
							sb.append("show sticks, resi " + residue + ";\n" +
									"color blue, resi " + residue + ";\n" +
									"show labels, resi " + residue + ";\n");
						}
					}
				}
				line = br1.readLine();
			} while (line != null);
			sb.append("ray;\nsave " + jobDIR + jobID + "_binding_site.png");
			System.out.println(sb.toString());
			pymolscript.writeBytes(sb.toString());
			// the job directory is passed as a positional parameter so the shell does not interpret it
			String command1[] = {"/bin/bash", "-c", "ulimit -t 3600 ;$PYMOL_HOME/pymol -c -u " +
								"\"$1\"pymol.script > " + "\"$1\"" +
								"pymolgraph.out.log 2> " + "\"$1\"" + "pymolgraph.err.log",
								"bash", jobDIR};
			process = runtime.exec(command1);
			// Blocking here means the PNG and logs are in place, if PyMOL succeeded, when the
			// constructor returns.
			process.waitFor();
			process.destroy();
			pymolscript.close();
			br1.close();
		} catch (Exception e) {
			// Failures are only printed, so callers get no signal that rendering failed.
			System.out.println("Error -- " + e.toString());
		}

	}

	public static void main(String args[]) {
		new FunFOLD_graphic(args[0], args[1], args[2], args[3]);
	}
}
