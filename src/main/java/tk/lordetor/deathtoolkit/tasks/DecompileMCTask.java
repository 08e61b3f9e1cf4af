package tk.lordetor.deathtoolkit.tasks;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;

public class DecompileMCTask extends DefaultTask {

    public DecompileMCTask() {
        setGroup("setup");
        dependsOn("setupMCP");
        finalizedBy("copyAssets", "copyMinecraft");
    }

    @TaskAction
    public void decompile() {
        File mcp = new File(getProject().getProjectDir(), "mcp/");
        if (!mcp.exists()) {
            throw new GradleException("ModCoderPack not available!");
        }

        //Decompile minecraft
        if (!new File(mcp, "src/minecraft/Start.java").exists()) {
            String[] cmd = new String[]{"python", "runtime/decompile.py"};
            // When the TRAVIS environment variable is "true", --norecompile is added to the
            // script's arguments.
            if (System.getenv("TRAVIS") != null && "true".equalsIgnoreCase(System.getenv("TRAVIS"))) {
                cmd = new String[]{"python", "runtime/decompile.py", "--norecompile"};
            }

            // The lambda needs an effectively final variable, hence the copy of cmd.
            String[] finalCmd = cmd;
            getProject().exec(execSpec -> {
                execSpec.commandLine((Object[]) finalCmd);
                execSpec.workingDir(mcp.getAbsolutePath());
            });
        }

        File main = new File(getProject().getProjectDir(), "src/main/");
        File src = new File(main, "java/");
        src.mkdirs();

        File resources = new File(main, "resources/");
        resources.mkdir();

        //Copy decompiled code
        getProject().copy(copySpec -> {
            copySpec.from(getProject().fileTree("mcp/src/minecraft"));
            copySpec.exclude("assets/*");
            copySpec.into(src);
        });
        getProject().copy(copySpec -> {
            // Resources come from the temp tree, not from mcp/src/minecraft, and only assets/,
            // log4j2.xml and pack.png are taken.
            copySpec.from(getProject().fileTree("mcp/temp/src/minecraft"));
            copySpec.include("assets/", "log4j2.xml", "pack.png");
            copySpec.into(resources);
        });
    }
}
