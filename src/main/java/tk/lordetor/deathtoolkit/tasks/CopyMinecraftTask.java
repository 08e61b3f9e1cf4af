/*
 * Copies the project's built jar into client/libraries/ as minecraft.jar after each jar task, then
 * enables the client module once by uncommenting its lines in the build scripts. The constructor
 * makes this task a finalizer of the jar task, so a jar task must already exist when this task is
 * created. A .created marker next to the jar records that the scripts were edited. SetupTask
 * checks the same marker before it comments those lines out.
 */
package tk.lordetor.deathtoolkit.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.gradle.api.DefaultTask;
import org.gradle.api.Task;
import org.gradle.api.tasks.TaskAction;

public class CopyMinecraftTask extends DefaultTask {

    private File to;

    public CopyMinecraftTask() {
        to = new File(getProject().getProjectDir(), "client/libraries/");

        // Takes the first task named jar in this project only; if there is none, indexing the
        // empty array throws during configuration.
        Task jar = (Task) getProject().getTasksByName("jar", false).toArray()[0];
        jar.finalizedBy("copyMinecraft");
    }

    @TaskAction
    public void copy() {
        Task jar = (Task) getProject().getTasksByName("jar", false).toArray()[0];
        to.mkdirs();
        getProject().copy(copySpec -> {
            copySpec.from(jar.getOutputs().getFiles());
            copySpec.into(to);
            // Only a file named name-version.jar is renamed. For example, project foo at version
            // 1.0 turns foo-1.0.jar into minecraft.jar. Any other output keeps its name, and
            // addClient is then skipped.
            copySpec.rename(getProject().getName() + "-" + getProject().getVersion() + ".jar", "minecraft.jar");
        });
        File output = new File(to, "minecraft.jar");
        if (output.exists()) {
            addClient();
        }
        newOutputFile().set(output);
    }

    private void addClient() {
        File check = new File(to, ".created");
        // The marker limits the script edits to a single successful run.
        if (check.exists()) return;
        System.out.println("Adding the client to project...");
        try {
            File gradle = new File(getProject().getProjectDir(), "build.gradle");
            String script = new String(Files.readAllBytes(gradle.toPath()), StandardCharsets.UTF_8);
            // Uncomments each '//compile project' occurrence, reversing SetupTask.removeClient.
            // replaceAll reads its first argument as a regex, and this pattern has no special
            // characters.
            script = script.replaceAll("//compile project", "compile project");
            Files.write(gradle.toPath(), script.getBytes(StandardCharsets.UTF_8));
            Path settings = new File(getProject().getProjectDir(), "settings.gradle").toPath();
            script = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8);
            script = script.replaceAll("//include 'client'", "include 'client'");
            Files.write(settings, script.getBytes(StandardCharsets.UTF_8));
            // The marker is written only after both files are rewritten. An IOException is printed
            // and leaves the marker absent, so the next run tries again.
            check.createNewFile();
            System.out.println("Done!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
