package tk.lordetor.deathtoolkit.tasks;

import groovy.lang.Closure;

import org.gradle.api.Task;
import org.gradle.api.file.CopySpec;
import org.gradle.jvm.tasks.Jar;

public class FatJarTask extends Jar {

    @Override
    public Task configure(Closure closure) {
        //Set the Archive Name
        setBaseName(getProject().getName() + "-all");
        from(getProject().getConfigurations().getByName("compile"));
        with((CopySpec) getProject().getTasksByName("jar", false).toArray()[0]);
        return this;
    }
}
