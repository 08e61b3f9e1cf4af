package tk.lordetor.deathtoolkit.tasks;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;

public class CopyAssetsTask extends DefaultTask {

    public CopyAssetsTask() {
        setGroup("setup");
    }

    @TaskAction
    protected void copy() {
        // mcp/jars/libraries exists only after setupMCP has unpacked the archive, so its absence
        // means the task was called outside the setup chain.
        File libs = new File(getProject().getProjectDir(), "mcp/jars/libraries/");
        if (!libs.exists()) {
            throw new GradleException("Don't execute this task directly!");
        }
        File libraries = new File(getProject().getProjectDir(), "libraries/");
        libraries.mkdir();
        File run = new File(getProject().getProjectDir(), "run/assets/");
        run.mkdirs();
        File assets = new File(getProject().getProjectDir(), "mcp/jars/assets/");

        getProject().copy(copySpec -> {
            // getFiles() flattens the tree, so jars from nested folders land directly in
            // libraries/, and the *.jar filter keeps only jar files.
            copySpec.from(getProject().fileTree(libs).getFiles());
            copySpec.include("*.jar");
            copySpec.into(libraries);
        });

        getProject().copy(copySpec -> {
            // Unlike the libraries copy, the assets tree keeps its folder layout under
            // run/assets/.
            copySpec.from(getProject().fileTree(assets));
            copySpec.into(run);
        });

        newOutputDirectory().set(run);
        newOutputDirectory().set(libraries);
    }
}
