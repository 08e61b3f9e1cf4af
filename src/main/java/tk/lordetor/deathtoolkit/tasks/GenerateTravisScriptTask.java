/*
 * Writes .travis.yml at the project root from the bundled default_script.yml resource. Each OUTPUT
 * placeholder is replaced with the jar task's archive path under build/libs/.
 */
package tk.lordetor.deathtoolkit.tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;
import org.gradle.jvm.tasks.Jar;

public class GenerateTravisScriptTask extends DefaultTask {

    public GenerateTravisScriptTask() {
        setGroup("deploy");
    }

    @TaskAction
    public void generateScript() throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/default_script.yml")));
        String s;
        while ((s = reader.readLine()) != null) {
            if (s.contains("OUTPUT")) {
                Jar jar = (Jar) getProject().getTasks().getByName("jar");
                // All occurrences on the line are replaced. For example, archive foo-1.0.jar gives
                // build/libs/foo-1.0.jar. The jar task is looked up only for lines that contain
                // the placeholder.
                s = s.replaceAll("OUTPUT", "build/libs/" + jar.getArchiveName());
            }
            // Lines are rejoined with \n whatever line endings the template used.
            sb.append(s).append("\n");
        }
        reader.close();

        try (FileWriter fw = new FileWriter(new File(getProject().getProjectDir(), ".travis.yml"))) {
            fw.write(sb.toString());
            fw.flush();
        }
    }
}
