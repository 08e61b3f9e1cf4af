/*
 * Creates a client subproject the first time it runs and links it into the root build. It writes
 * client/build.gradle from the bundled module.gradle template. It then appends an include line to
 * settings.gradle and a dependencies block to the root build.gradle, and creates the module's
 * source folders. An existing client/build.gradle makes the task return at once, so the appended
 * lines are never added twice.
 */
package tk.lordetor.deathtoolkit.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;

public class SetupModuleTask extends DefaultTask {

    @TaskAction
    public void setup() {
        File clientModule = new File(getProject().getProjectDir(), "client");
        Path settingsFile = new File(getProject().getProjectDir(), "settings.gradle").toPath();
        if (!new File(clientModule, "build.gradle").exists()) {
            clientModule.mkdirs();
            setupGradle(clientModule);
            try {
                // getBytes() uses the platform default charset. The leading newline keeps the
                // include off the end of the file's last line.
                Files.write(settingsFile, "\ninclude 'client'".getBytes(), StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new GradleException(e.getMessage());
            }
        } else {
            return;
        }

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            // The root project compiles against libraries/ without packaging it, adds it to the
            // runtime classpath and depends on the client module. SetupTask and CopyMinecraftTask
            // later comment out or restore the compile project line.
            sb.append("dependencies {\n")
                    .append("\tcompileOnly fileTree(\"libraries/\")\n")
                    .append("\truntime fileTree(\"libraries/\")\n")
                    .append("\tcompile project(\":client\")\n")
                    .append("}\n");
            Files.write(new File(getProject().getProjectDir(), "build.gradle").toPath(), sb.toString().getBytes(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new GradleException(e.getMessage());
        }

        new File(clientModule, "src/main/java/").mkdirs();
        new File(clientModule, "src/main/resources/").mkdirs();

        newOutputDirectory().set(clientModule);
    }

    private void setupGradle(File clientModule) {
        try {
            File gradle = new File(clientModule, "build.gradle");
            // Files.copy fails if the target exists, but setup calls this only when
            // client/build.gradle is absent.
            Files.copy(getClass().getResourceAsStream("/module.gradle"), gradle.toPath());
            new File(clientModule, "libraries/").mkdir();
            String script = new String(Files.readAllBytes(gradle.toPath()), StandardCharsets.UTF_8);
            // GNAME and PVERSION are template placeholders. The casts require the project's group
            // and version to be Strings; other types throw ClassCastException.
            script = script.replaceAll("GNAME", (String) getProject().getGroup());
            script = script.replaceAll("PVERSION", (String) getProject().getVersion());
            Files.write(gradle.toPath(), script.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new GradleException(e.getMessage());
        }
    }

}
