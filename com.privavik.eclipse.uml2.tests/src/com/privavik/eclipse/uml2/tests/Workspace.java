/*
 * Sets up Eclipse workspace fixtures for tests. javaProject rebuilds a named project from scratch
 * as a Java project. file writes UTF-8 text under a container, creating any missing folders first,
 * and read returns a file's bytes decoded as UTF-8. settle runs a full build, waits for auto-build
 * jobs and then drains the UI event queue, so it needs to be called on the display thread, where
 * Display.getCurrent() is not null.
 */
package com.privavik.eclipse.uml2.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;

/** Test helper: Java projects and files in the workspace. */
public class Workspace {

    /**
     * Deletes any project of that name, contents included, so each call starts empty, then creates
     * src and bin and makes them the only source folder and the output folder, with the default
     * JRE on the classpath.
     */
    public static IJavaProject javaProject(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists()) {
            project.delete(true, true, null);
        }
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        // The new array replaces any natures the description held, leaving the Java nature as the
        // only one.
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IJavaProject javaProject = JavaCore.create(project);
        project.getFolder("src").create(true, true, null);
        project.getFolder("bin").create(true, true, null);
        javaProject.setOutputLocation(project.getFolder("bin").getFullPath(), null);
        javaProject.setRawClasspath(new IClasspathEntry[] {
                JavaCore.newSourceEntry(project.getFolder("src").getFullPath()),
                JavaRuntime.getDefaultJREContainerEntry() }, null);
        // getOptions(false) returns only project-specific options; setComplianceOptions writes the
        // compliance, source and target levels for 17 into that map, and setOptions stores them on
        // the project.
        Map<String, String> options = javaProject.getOptions(false);
        JavaCore.setComplianceOptions("17", options);
        javaProject.setOptions(options);
        return javaProject;
    }

    /** Writes a file, making its folders. */
    public static IFile file(IContainer container, String path, String content) throws Exception {
        IFile file = container.getFile(new org.eclipse.core.runtime.Path(path));
        // createFolders builds the whole missing chain, so after one pass the next parent exists
        // and the loop ends; for "a/b/C.java" with no "a", it creates "a" and then "a/b".
        for (IContainer parent = file.getParent(); !parent.exists(); parent = parent.getParent()) {
            createFolders((IFolder) parent);
        }
        // IFile.create fails if the file already exists, so each path can be written only once.
        file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
        return file;
    }

    /**
     * Recurses parent-first, so every ancestor exists before its child is created.
     */
    private static void createFolders(IFolder folder) throws Exception {
        if (!folder.getParent().exists()) {
            createFolders((IFolder) folder.getParent());
        }
        folder.create(true, true, null);
    }

    public static String read(IResource file) throws Exception {
        // Decodes as UTF-8 to match what file writes.
        return new String(((IFile) file).getContents().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Builds the workspace and runs the UI events that are waiting. */
    public static void settle() throws Exception {
        ResourcesPlugin.getWorkspace().build(org.eclipse.core.resources.IncrementalProjectBuilder.FULL_BUILD, null);
        Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
        Display display = Display.getCurrent();
        while (display.readAndDispatch()) {
            // run what is queued
        }
    }
}
