package net.elravel.util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Collection of methods to search packages and get the asked classes.
 *
 */
public class PackageSearcher
{
  /**
   * Gets all classes in a package.
   * @param packageName can also be a super namespace.
   * @return a collection of CLasses found at package.
   * @throws ClassNotFoundException if package does not exist.
   */
  public static Collection<Class> getClassesForPackage(String packageName)
      throws ClassNotFoundException
  {
    List<Class> classes = new ArrayList<Class>();
    ArrayList<File> directories = new ArrayList<File>();
    // Resources are found and classes loaded through the context class loader.
    ClassLoader classLoader = Thread.currentThread()
        .getContextClassLoader();
    try
    {
      if (classLoader == null)
      {
        throw new ClassNotFoundException("Can't get class loader.");
      }
      // Every root holding the package path is returned, so a package spread over several jars or
      // directories is collected from all of them.
      Enumeration<URL> resources = classLoader
          .getResources(packageName.replace('.', '/'));
      while (resources.hasMoreElements())
      {
        URL res = resources.nextElement();
        if (res.getProtocol().equalsIgnoreCase("jar"))
        {
          JarURLConnection conn = (JarURLConnection) res.openConnection();
          JarFile jar = conn.getJarFile();
          for (JarEntry e : Collections.list(jar.entries()))
          {

            // Prefix match up to the separator, so subpackages are included but "a/b" does not
            // match "a/bc/". Names with "$", the nested and anonymous classes, are left out.
            if (e.getName().startsWith(packageName.replace('.', '/') + "/")
                && e.getName().endsWith(".class") && ! e.getName().contains("$"))
            {
              // Drops the 6 characters of ".class", e.g. "a/b/C.class" becomes "a.b.C".
              String className = e.getName().replace("/", ".").substring(0,
                  e.getName().length() - 6);
              // forName initializes the class, so its static initializers run during the search.
              classes.add(Class.forName(className, true, classLoader));
            }
          }
        }
        else
          directories.add(new File(URLDecoder.decode(res.getPath(), "UTF-8")));
      }
    }
    catch (NullPointerException x)
    {
      throw new ClassNotFoundException(packageName
          + " does not appear to be "
          + "a valid package (Null pointer exception)");
    }
    catch (UnsupportedEncodingException encex)
    {
      throw new ClassNotFoundException(packageName
          + " does not appear to be "
          + "a valid package (Unsupported encoding)");
    }
    catch (IOException ioex)
    {
      throw new ClassNotFoundException("IOException was thrown when trying "
          + "to get all resources for " + packageName);
    }

    // Directories are listed only one level deep, and nested classes with "$" are kept here,
    // unlike in jars.
    for (File directory : directories)
    {
      if (directory.exists())
      {
        String[] files = directory.list();

        for (String file : files)
        {
          if (file.endsWith(".class"))
          {
            classes.add(Class.forName(packageName + '.'
                + file.substring(0, file.length() - 6), true, classLoader));
          }
        }
      }
      else
      {
        // One missing directory aborts the whole search and discards the classes already found.
        throw new ClassNotFoundException(packageName + " ("
            + directory.getPath() + ") does not appear to be a valid package");
      }
    }
    return classes;
  }
  /**
   * Searches for all classes in package and collects the classes found with
   * the implemented interface.
   * 
   * @param packageName - the package to scan.
   * @param interfaceClass - the interface to look for.
   * @return returns a collection of classes.
   * @throws ClassNotFoundException exception on not found package.
   */
  public static Collection<Class>getClassesOfInterface(String packageName, Class interfaceClass)
      throws ClassNotFoundException
  {
    List <Class>processableClasses = new ArrayList<Class>();
    for (Class classFound : getClassesForPackage(packageName))
    {
      // getInterfaces lists only directly declared interfaces. Matches come from direct
      // interfaces, then from any interface or superclass that is assignable to it.
      if (Arrays.asList(classFound.getInterfaces()).contains(interfaceClass))
      {
        processableClasses.add(classFound);
      }
      else
      {
        // A class matching through several super-interfaces or superclasses is added once.
        for (Class superInterface : classFound.getInterfaces())
        {
          if (interfaceClass.isAssignableFrom(superInterface) && !processableClasses.contains(classFound))
          {
            processableClasses.add(classFound);
          }
        }
        boolean reachedTheTop = false;
        Class superClass = classFound;
        while (!reachedTheTop)
        {
          if (superClass.getSuperclass() != null)
          {
            superClass = superClass.getSuperclass();
            if (interfaceClass.isAssignableFrom(superClass) && !processableClasses.contains(classFound))
            {
              processableClasses.add(classFound);
            }
          }
          else
            reachedTheTop = true;
        }
      }
    }
    return processableClasses;
  }
  /**
   * Searches for all classes in package and collects the classes found with
   * the implemented interface.
   * 
   * @param packageName - the package to scan.
   * @param interfaceClass - the interface to look for.
   * @return returns a collection of objects.
   * @throws ClassNotFoundException - thrown if a class is searched but is not found.
   * @throws IllegalAccessException - thrown when the JVM does not allow automatic instantition of the class.
   * @throws InstantiationException - thrown if class cannot be instanciated.
   */
  public static Collection<Object>getAndCreateClassesOfInterface(String packageName, Class interfaceClass)
      throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    Collection<Class>processableClasses = getClassesOfInterface(packageName, interfaceClass);
    List<Object>objects = new ArrayList<Object>();
    for (Class found : processableClasses)
    {
      // Only concrete classes with a public no-argument constructor are created.
      // InstantiationException and IllegalAccessException abort the whole call, and duplicate
      // entries give separate instances.
      if (!found.isInterface() && !Modifier.isAbstract(found.getModifiers()))
      {
        try
        {
          objects.add(found.getConstructor().newInstance());
        }
        catch (InvocationTargetException e)
        {
          // classes that cannot be created are skipped
        }
        catch (SecurityException e)
        {
          // classes that cannot be created are skipped
        }
        catch (NoSuchMethodException e)
        {
          // classes without a public no-argument constructor are skipped
        }
        catch (IllegalArgumentException e)
        {
          // classes that cannot be created are skipped
        }
      }
    }
    return objects;
  }
}
