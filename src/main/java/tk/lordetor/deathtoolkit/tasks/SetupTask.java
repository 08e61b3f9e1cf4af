package tk.lordetor.deathtoolkit.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;

import tk.lordetor.deathtoolkit.Settings;

public class SetupTask extends DefaultTask {

    public SetupTask() {
        setGroup("setup");
        dependsOn("decompileMC", "setupNatives", "setupModule");
    }

    @TaskAction
    public void setup() {
        System.out.println("---------- Finished ----------");
        // No .created marker means copyMinecraft has not yet re-enabled the client. removeClient
        // therefore comments out the links that setupModule added, and copyMinecraft restores them
        // after the next jar run.
        if (!new File(getProject().getProjectDir(), "client/libraries/.created").exists()) {
            System.out.println("What's next?");
            System.out.println("Execute the 'jar' task to get a clean minecraft jar");
            System.out.println("Import your project and have fun!");

            try {
                removeClient();
            } catch (IOException e) {
                throw new GradleException(e.getMessage());
            }
        }
    }

    private void removeClient() throws IOException {
        File gradle = new File(getProject().getProjectDir(), "build.gradle");
        String script = new String(Files.readAllBytes(gradle.toPath()), StandardCharsets.UTF_8);
        // This also matches the compile project line that setupModule appended to the dependencies
        // block.
        script = script.replaceAll("compile project", "//compile project");
        Files.write(gradle.toPath(), script.getBytes(StandardCharsets.UTF_8));
        File settings = new File(getProject().getProjectDir(), "settings.gradle");
        script = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        script = script.replaceAll("include 'client'", "//include 'client'");
        Files.write(settings.toPath(), script.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes the static version that SetupMCPTask reads, so it affects every task in the build,
     * not only this one.
     */
    public void setMCP(String mcp) {
        Settings.VERSION = mcp;
    }

    public void setRepo(String repo) {
        Settings.REPO = repo;
    }

}
