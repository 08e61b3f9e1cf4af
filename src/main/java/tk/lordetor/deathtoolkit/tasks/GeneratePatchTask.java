package tk.lordetor.deathtoolkit.tasks;

import java.io.FileOutputStream;
import java.io.IOException;

import org.gradle.api.GradleException;
import org.gradle.api.tasks.Exec;
import org.gradle.internal.os.OperatingSystem;

public class GeneratePatchTask extends Exec {

    public GeneratePatchTask() {
        setGroup("deploy");
    }

    @Override
    protected void exec() {
        if (OperatingSystem.current() == OperatingSystem.WINDOWS) {
            throw new GradleException("Windows is currently not supported for generating patches!\nFor updates please check: https://files.example/issues/2");
        }

        // diff exits with 1 when the trees differ, which is the expected case, so a nonzero exit
        // must not fail the build.
        setIgnoreExitValue(true);

        setCommandLine("diff", "-ruN", "mcp/src/minecraft/net/minecraft/", "src/main/java/net/minecraft");

        // The stream is closed only after super.exec() returns, so the whole diff output reaches
        // the file first.
        try (FileOutputStream patch = new FileOutputStream(getProject().file("minecraft.patch"))) {
            setStandardOutput(patch);
            super.exec();
        } catch (IOException e) {
            throw new GradleException(e.getMessage());
        }
    }
}
