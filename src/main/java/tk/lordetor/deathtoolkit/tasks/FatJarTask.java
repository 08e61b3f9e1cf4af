/*
 * Builds a jar named after the project with an -all suffix. It bundles the compile configuration's
 * files and reuses the regular jar task's copy spec through with().
 */
package tk.lordetor.deathtoolkit.tasks;

import org.gradle.api.file.CopySpec;
import org.gradle.jvm.tasks.Jar;

public class FatJarTask extends Jar {

    public FatJarTask() {
        //Set the Archive Name
        setBaseName(getProject().getName() + "-all");
        from(getProject().getConfigurations().getByName("compile"));
        with((CopySpec) getProject().getTasksByName("jar", false).toArray()[0]);
    }
}
