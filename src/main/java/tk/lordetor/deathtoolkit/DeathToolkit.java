/*
 * Registers the toolkit's Gradle tasks on the project when the plugin is applied. The tasks refer
 * to each other by these names in their own dependsOn and finalizedBy calls, so renaming one here
 * breaks those links. Only setup and runClient get configuration. setup writes the ModCoderPack
 * version and download base into the shared static Settings fields, and runClient gets its heap
 * size.
 */
package tk.lordetor.deathtoolkit;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

import tk.lordetor.deathtoolkit.tasks.CopyAssetsTask;
import tk.lordetor.deathtoolkit.tasks.CopyMinecraftTask;
import tk.lordetor.deathtoolkit.tasks.DecompileMCTask;
import tk.lordetor.deathtoolkit.tasks.FatJarTask;
import tk.lordetor.deathtoolkit.tasks.GeneratePatchTask;
import tk.lordetor.deathtoolkit.tasks.GenerateTravisScriptTask;
import tk.lordetor.deathtoolkit.tasks.RunClientTask;
import tk.lordetor.deathtoolkit.tasks.SetupMCPTask;
import tk.lordetor.deathtoolkit.tasks.SetupModuleTask;
import tk.lordetor.deathtoolkit.tasks.SetupNativesTask;
import tk.lordetor.deathtoolkit.tasks.SetupTask;

public class DeathToolkit implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        project.getTasks().create("setupNatives", SetupNativesTask.class);
        project.getTasks().create("copyMinecraft", CopyMinecraftTask.class);
        project.getTasks().create("copyAssets", CopyAssetsTask.class);
        project.getTasks().create("decompileMC", DecompileMCTask.class);
        project.getTasks().create("setupMCP", SetupMCPTask.class);
        project.getTasks().create("fatJar", FatJarTask.class);
        project.getTasks().create("generateTravisScript", GenerateTravisScriptTask.class);
        project.getTasks().create("generatePatch", GeneratePatchTask.class);
        project.getTasks().create("setupModule", SetupModuleTask.class);
        // setMCP and setRepo write static fields that SetupMCPTask reads later to build its
        // download address, the base followed by "mcp940.zip".
        project.getTasks().create("setup", SetupTask.class, task -> {
            task.setMCP("mcp940");
            task.setRepo("https://www.modcoderpack.com/files/");
        });
        // The value becomes JavaExec's maximum heap size, so "2G" gives the client JVM -Xmx2G.
        project.getTasks().create("runClient", RunClientTask.class, task -> task.setRam("2G"));
    }

}
