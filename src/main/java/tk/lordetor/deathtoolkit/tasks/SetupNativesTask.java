/*
 * Downloads a natives archive once into .natives.zip and extracts the current OS's native
 * libraries into run/natives/. RunClientTask uses that folder as java.library.path. The whole step
 * is skipped when run/natives/ already exists.
 */
package tk.lordetor.deathtoolkit.tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;
import org.gradle.internal.os.OperatingSystem;

public class SetupNativesTask extends DefaultTask {

    public SetupNativesTask() {
        setGroup("setup");
    }

    @TaskAction
    public void setup() {
        // Windows is the fallback: any OS that is neither Linux nor macOS gets *.dll files.
        String extension = "*.dll";
        if (OperatingSystem.current().isLinux()) {
            extension = "*.so";
        } else if (OperatingSystem.current().isMacOsX()) {
            extension = "*.dylib";
        }

        File zip = new File(getProject().getProjectDir(), ".natives.zip");
        File natives = new File(getProject().getProjectDir(), "run/natives/");

        if (!natives.exists()) {
            if (!zip.exists()) {
                try (InputStream in = new URL("https://files.example/Resources/raw/master/natives.zip").openStream()) {
                    Files.copy(in, zip.toPath());
                } catch (IOException e) {
                    // A failed download removes the partial zip, so a later run downloads it
                    // again.
                    zip.delete();
                    throw new GradleException(e.getMessage());
                }
            }

            String finalExtension = extension;
            getProject().copy(copySpec -> {
                // getFiles() flattens the archive, so each matching library lands directly in
                // run/natives/ whatever its folder in the zip.
                copySpec.from(getProject().zipTree(zip).getFiles());
                copySpec.into(natives);
                copySpec.include(finalExtension);
            });
            
            newOutputDirectory().set(natives);
        }
    }

}
