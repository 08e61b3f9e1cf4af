/*
 * Tests the Gradle plugin by building a project in a temporary folder, applying the java plugin
 * and this plugin, and then running single tasks by calling their actions directly. Each test lays
 * out input files under the project directory with write and zip, starts a task through run or
 * fails, and checks the produced files with exists and read. Since run executes only a task's own
 * actions, dependent tasks never start on their own, so a test that needs earlier output, such as
 * fatJar needing jar, runs the tasks in order itself.
 */
package tk.lordetor.deathtoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import groovy.lang.Closure;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.tasks.JavaExec;
import org.gradle.jvm.tasks.Jar;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tk.lordetor.deathtoolkit.tasks.SetupTask;

public class DeathToolkitTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so no files carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Project directory; every relative path handed to write, read and exists is resolved against
     * it.
     */
    private File dir;
    private Project project;

    @Before
    public void applyPlugin() throws IOException {
        // The folder and the project are both named mod, and together with the version set below
        // this gives the jar names that later tests expect, such as mod-1.0.jar.
        dir = temp.newFolder("mod");
        project = ProjectBuilder.builder().withProjectDir(dir).withName("mod").build();
        // The java plugin is applied first so that the jar task and the compile configuration used
        // by later tests exist.
        project.getPluginManager().apply("java");
        project.getPluginManager().apply("tk.lordetor.deathtoolkit");
        // The group and version are expected to show up in the generated client build script, and
        // the version also appears in the jar file names.
        project.setGroup("tk.example");
        project.setVersion("1.0");
    }

    /**
     * Runs the actions in their list order on the current thread, with no dependencies, onlyIf
     * checks or up-to-date checks, and any exception reaches the caller.
     */
    private void run(String name) {
        Task task = project.getTasks().getByName(name);
        for (Action<? super Task> action : task.getActions()) {
            action.execute(task);
        }
    }

    /**
     * The catch takes only RuntimeException, and fail throws an AssertionError, so a task that
     * finishes without an exception still fails the test instead of being caught here.
     */
    private void fails(String name, String message) {
        try {
            run(name);
            fail(name + " went through");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    /**
     * Parent folders are created first; the File is returned so the fatJar test can add it as a
     * dependency, and empty text makes an empty placeholder file.
     */
    private File write(String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    private void zip(File zip, String... names) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private boolean exists(String path) {
        return new File(dir, path).exists();
    }

    @Test
    public void applyingMakesTheTasksAndSettings() {
        // The first element of each row is the expected group and the rest are task names, which
        // is why the inner loop starts at 1; null means the task has no group.
        String[][] groups = {{"setup", "setupMCP", "decompileMC", "copyAssets", "setupNatives", "setup"},
                {"deploy", "generatePatch", "generateTravisScript"}, {"run", "runClient"}, {null, "fatJar", "setupModule"}};
        for (String[] group : groups) {
            for (int i = 1; i < group.length; i++) {
                assertEquals(group[i], group[0], project.getTasks().getByName(group[i]).getGroup());
            }
        }
        Task jar = project.getTasks().getByName("jar");
        // The jar task must be finalized by copyMinecraft, so that copy runs after every jar
        // build.
        assertTrue(jar.getFinalizedBy().getDependencies(jar).contains(project.getTasks().getByName("copyMinecraft")));
        assertEquals("mcp940", Settings.VERSION);
        assertEquals("https://www.modcoderpack.com/files/", Settings.REPO);
    }

    @Test
    public void setupMCPDownloadsAndUnpacks() throws IOException {
        File repo = temp.newFolder("repo");
        // The archive name has to match Settings.VERSION plus .zip, because the task looks it up
        // by that name in the repo.
        zip(new File(repo, "mcp940.zip"), "runtime/decompile.py");
        ((SetupTask) project.getTasks().getByName("setup")).setRepo(repo.toURI().toString());
        run("setupMCP");
        // The downloaded archive is kept as .mcp.zip, and its contents end up under mcp/.
        assertTrue(exists(".mcp.zip"));
        assertEquals("runtime/decompile.py", read("mcp/runtime/decompile.py"));
    }

    @Test
    public void setupMCPStopsWhenTheDownloadFails() {
        ((SetupTask) project.getTasks().getByName("setup")).setRepo(new File(dir, "none/").toURI().toString());
        // The repo URI points to a folder that does not exist, so the error must name the missing
        // archive, and no mcp folder may be left behind.
        fails("setupMCP", "mcp940.zip");
        assertFalse(exists("mcp"));
    }

    @Test
    public void decompileMCCopiesSourcesAndResources() throws IOException {
        write("mcp/src/minecraft/Start.java", "class Start {}");
        write("mcp/src/minecraft/net/minecraft/Game.java", "class Game {}");
        // A resource under the plain source tree must not reach src/main/java; resources come only
        // from mcp/temp/src/minecraft.
        write("mcp/src/minecraft/assets/minecraft/icon.png", "");
        write("mcp/temp/src/minecraft/assets/minecraft/lang/en_us.lang", "");
        write("mcp/temp/src/minecraft/log4j2.xml", "");
        write("mcp/temp/src/minecraft/pack.png", "");
        run("decompileMC");
        assertTrue(exists("src/main/java/Start.java"));
        assertTrue(exists("src/main/java/net/minecraft/Game.java"));
        assertFalse(exists("src/main/java/assets/minecraft/icon.png"));
        assertTrue(exists("src/main/resources/assets/minecraft/lang/en_us.lang"));
        assertTrue(exists("src/main/resources/log4j2.xml"));
        assertTrue(exists("src/main/resources/pack.png"));
    }

    @Test
    public void decompileMCNeedsMCP() {
        fails("decompileMC", "ModCoderPack not available!");
    }

    @Test
    public void copyAssetsFlattensLibraries() throws IOException {
        // Only the .jar is expected, and it is copied straight into libraries/ with its
        // org/example/lib/1.0 folders dropped.
        write("mcp/jars/libraries/org/example/lib/1.0/lib-1.0.jar", "");
        write("mcp/jars/libraries/org/example/lib/1.0/lib-1.0.pom", "");
        write("mcp/jars/assets/indexes/1.12.json", "{}");
        run("copyAssets");
        assertTrue(exists("libraries/lib-1.0.jar"));
        assertFalse(exists("libraries/lib-1.0.pom"));
        assertEquals("{}", read("run/assets/indexes/1.12.json"));
    }

    @Test
    public void copyAssetsAloneRefuses() {
        fails("copyAssets", "Don't execute this task directly!");
    }

    @Test
    public void setupNativesUnpacksThisSystemsLibraries() throws IOException {
        // Three entries, one for each platform layout; exactly one is expected to be unpacked, the
        // linux/ entry, and it lands without its folder.
        zip(new File(dir, ".natives.zip"), "linux/liblwjgl.so", "lwjgl.dll", "liblwjgl.dylib");
        run("setupNatives");
        assertEquals(1, new File(dir, "run/natives").list().length);
        assertTrue(exists("run/natives/liblwjgl.so"));
    }

    @Test
    public void setupModuleMakesTheClientOnce() throws IOException {
        new File(dir, "client/libraries").mkdirs();
        write("settings.gradle", "rootProject.name = 'mod'\n");
        write("build.gradle", "apply plugin: 'java'\n");
        run("setupModule");
        String module = read("client/build.gradle");
        assertTrue(module, module.contains("group 'tk.example'") && module.contains("version '1.0'"));
        assertTrue(read("settings.gradle").endsWith("\ninclude 'client'"));
        assertTrue(read("build.gradle").contains("compile project(\":client\")"));
        String script = read("build.gradle");
        // A second run must leave build.gradle the same, and settings.gradle must still end with
        // one include after a blank line.
        run("setupModule");
        assertEquals(script, read("build.gradle"));
        assertTrue(read("settings.gradle").endsWith("rootProject.name = 'mod'\n\ninclude 'client'"));
    }

    @Test
    public void setupCommentsTheClientOut() throws IOException {
        // setup is expected to disable the client lines by prefixing them with //.
        write("settings.gradle", "include 'client'");
        write("build.gradle", "compile project(\":client\")");
        run("setup");
        assertEquals("//include 'client'", read("settings.gradle"));
        assertEquals("//compile project(\":client\")", read("build.gradle"));
    }

    @Test
    public void copyMinecraftCopiesTheJarAndAddsTheClientOnce() throws IOException {
        write("build/libs/mod-1.0.jar", "jar");
        write("settings.gradle", "//include 'client'");
        write("build.gradle", "//compile project(\":client\")");
        run("copyMinecraft");
        assertEquals("jar", read("client/libraries/minecraft.jar"));
        assertTrue(exists("client/libraries/.created"));
        assertEquals("include 'client'", read("settings.gradle"));
        assertEquals("compile project(\":client\")", read("build.gradle"));
        // After the .created marker exists, copyMinecraft must not add the include again, so the
        // commented line stays.
        write("settings.gradle", "//include 'client'");
        run("copyMinecraft");
        assertEquals("//include 'client'", read("settings.gradle"));
    }

    @Test
    public void runClientStartsTheGame() {
        JavaExec run = (JavaExec) project.getTasks().getByName("runClient");
        // The game starts from Start in the run folder, reads natives from the relative natives/
        // path and gets a 2G heap.
        assertEquals("Start", run.getMain());
        assertEquals(new File(dir, "run"), run.getWorkingDir());
        assertTrue(run.getAllJvmArgs().contains("-Djava.library.path=natives/"));
        assertEquals("2G", run.getMaxHeapSize());
    }

    @Test
    public void fatJarAddsTheCompileFiles() throws IOException {
        write("build/classes/java/main/Start.class", "");
        project.getDependencies().add("compile", project.files(write("lib.jar", "")));
        new File(dir, "build/libs").mkdirs();
        // Gradle sets the Jar task as the closure's delegate; the fat classifier together with the
        // expected file name mod-all-1.0-fat.jar shows which base name fatJar uses.
        project.getTasks().getByName("fatJar").configure(new Closure<Object>(this) {
            public Object doCall() {
                ((Jar) getDelegate()).setClassifier("fat");
                return null;
            }
        });
        run("jar");
        run("fatJar");
        try (ZipFile all = new ZipFile(new File(dir, "build/libs/mod-all-1.0-fat.jar"));
             ZipFile jar = new ZipFile(new File(dir, "build/libs/mod-1.0.jar"))) {
            assertTrue(all.getEntry("Start.class") != null && all.getEntry("lib.jar") != null);
            // Comparing the entry count with the number of distinct names proves there are no
            // duplicate entries.
            assertEquals(all.size(), all.stream().map(ZipEntry::getName).distinct().count());
            // The plain jar must keep only the compiled classes and must not contain the compile
            // dependency.
            assertTrue(jar.getEntry("Start.class") != null && jar.getEntry("lib.jar") == null);
        }
    }

    @Test
    public void generateTravisScriptNamesTheJar() throws IOException {
        run("generateTravisScript");
        String script = read(".travis.yml");
        // The script must name the real jar path, and the OUTPUT placeholder must be fully
        // replaced.
        assertTrue(script, script.contains("build/libs/mod-1.0.jar") && !script.contains("OUTPUT"));
    }

    @Test
    public void generatePatchDiffsTheSources() throws IOException {
        write("mcp/src/minecraft/net/minecraft/Game.java", "class Game {}\n");
        // The project copy differs from the mcp copy, so the patch must show the changed line as
        // an added line with a leading plus sign.
        write("src/main/java/net/minecraft/Game.java", "class Game { int changed; }\n");
        run("generatePatch");
        String patch = read("minecraft.patch");
        assertTrue(patch, patch.contains("+class Game { int changed; }"));
    }
}
