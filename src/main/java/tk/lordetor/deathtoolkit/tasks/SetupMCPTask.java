/*
 * Downloads the ModCoderPack archive named by Settings into .mcp.zip, unpacks it into mcp/ and, on
 * macOS, replaces runtime/MinecraftDiscovery.py with a downloaded copy. The download and the
 * unpacking are each skipped when their result already exists, so they happen once per project.
 */
package tk.lordetor.deathtoolkit.tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;
import org.gradle.internal.os.OperatingSystem;

import tk.lordetor.deathtoolkit.Settings;

public class SetupMCPTask extends DefaultTask {

    private File zip;

    public SetupMCPTask() {
        this.zip = new File(getProject().getProjectDir(), ".mcp.zip");
        setGroup("setup");
    }

    @TaskAction
    public void setupMCP() {
        if (!zip.exists()) {
            try {
                // With DeathToolkit's defaults this is the repo base followed by mcp940.zip.
                URL url = new URL(Settings.REPO + Settings.VERSION + ".zip");
                try (InputStream in = url.openStream()) {
                    Files.copy(in, zip.toPath());
                }
            } catch (IOException e) {
                // Deleting the partial file keeps a truncated archive from being taken as complete
                // on the next run.
                zip.delete();
                throw new GradleException(e.getMessage());
            }
        }

        File mcp = new File(getProject().getProjectDir(), "mcp/");
        // Any existing mcp/ folder, even an empty one, skips extraction.
        if (!mcp.exists()) {
            mcp.mkdirs();
            getProject().copy(copySpec -> {
                copySpec.from(getProject().zipTree(zip));
                copySpec.into(mcp);
            });
        }

        // The macOS replacement runs on every execution and overwrites the script. A failed
        // download is printed without failing the build.
        if (OperatingSystem.current() == OperatingSystem.MAC_OS) {
            System.out.println("Downloading macOS patch...");
            try (InputStream in = new URL("https://files.example/MCPs/master/MinecraftDiscovery.py").openStream()) {
                Files.copy(in, new File(mcp, "runtime/MinecraftDiscovery.py").toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Done!");
            } catch (IOException e) {
                System.out.println("Error: ");
                e.printStackTrace();
            }
        }
    }

}
