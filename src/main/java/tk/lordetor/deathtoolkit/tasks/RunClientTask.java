/*
 * Runs the Start class from the main source set's runtime classpath, with run/ as the working
 * directory, after jar and setupNatives have run.
 */
package tk.lordetor.deathtoolkit.tasks;

import java.io.File;
import java.util.Collections;

import org.gradle.api.tasks.JavaExec;
import org.gradle.api.tasks.SourceSetContainer;

public class RunClientTask extends JavaExec {

    private String ram;

    public RunClientTask() {
        setGroup("run");
        dependsOn("jar", "setupNatives");

        setMain("Start");
        setWorkingDir(new File(getProject().getProjectDir(), "run/"));
        // The relative natives/ path resolves against the run/ working directory, which is where
        // setupNatives extracts the libraries.
        setJvmArgs(Collections.singletonList("-Djava.library.path=natives/"));
        setMaxHeapSize(ram);

        //Configures the classpath
        SourceSetContainer sourceSets = (SourceSetContainer) getProject().getProperties().get("sourceSets");
        setClasspath(sourceSets.getByName("main").getRuntimeClasspath());
    }

    /**
     * Stores the value and applies it as the JVM maximum heap size.
     */
    public void setRam(String ram) {
        this.ram = ram;
        setMaxHeapSize(ram);
    }

}
