/*
 * Decides from a file name alone what kind of schema object the file becomes and what its schema
 * name is. It uses the -jarasresource, -dirprefix and -localpathprefix options. typeFromName tests
 * the kinds in a fixed order, transformName strips the extension and prefixes, and mkFile maps a
 * name to a local File.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.File;

import oracle.aurora.util.tools.Options;

/**
 * Classifies a filename depending on the options of
 * the load operation.
 */

class ClassifyFiles implements LoadJavaConstants
{
  ClassifyFiles (Options opts)
  {
    this.opts = opts;
  }

  Options getOpts ()
  {
    return this.opts;
  }

  //**********************class vs. source by extension values

  boolean isClassFile (String name)
  { return name.endsWith(".class"); }

  boolean isSourceFile (String name)
  {
    return name.endsWith(".java") || name.endsWith(".sqlj");
  }

  //**********************deployment file classification

  boolean isDeployFile (String name)
  {
    return 
      !isClassFile(name) && 
      !isSourceFile(name) &&
      isDeployName (name);
  }

  boolean isDeployName (String name)
  {
    return name!=null && name.startsWith("oracle/aurora/deploy/");
  }

  //**********************jar files by extension values

  boolean isJarFile (String name)
  {
    // With -jarasresource set, .jar and .zip names are not treated as jars, so typeFromName falls
    // through to 30, the resource code.
    return
      !getOpts().getBoolean("-jarasresource") &&
      (name.endsWith(".zip") || name.endsWith(".jar"));
  }
  
  //**********************sqlj files by extension values
  boolean isSqljProfile (String name)
  {
    return name.endsWith (".ser");
  }

  //**********************name transformations
  String transformName (String name)
  {
    /* remove the extension */
    if (isClassFile(name))
      name = name.substring(0, name.lastIndexOf(".class"));
    else if (isSourceFile(name))
    {
      // The > 0 test keeps a bare ".java" name whole, since its extension starts at index 0.
      if (name.lastIndexOf(".java") > 0)
        name = name.substring(0, name.lastIndexOf(".java"));
      else if (name.lastIndexOf(".sqlj") > 0)
        name = name.substring(0, name.lastIndexOf(".sqlj"));
    }
    else if (isDeployFile(name))
        name = name.substring(("oracle/aurora/deploy/").length());

    /* remove the -dirprefix part */
    String prefix = getOpts().getString("-dirprefix");
    // With -dirprefix src, src/pkg/A.class first loses its extension, then becomes /pkg/A and
    // finally pkg/A. An absolute name left after this, such as /tmp/a, gets ROOT in front.
    // Backslashes are converted only after that check, so a name starting with a backslash gets no
    // ROOT.
    if (prefix != null && name.startsWith (prefix))
    {
      name = name.substring(prefix.length());
      if (name.startsWith(File.separator) ||
          name.startsWith("/"))
        name = name.substring(1);
    }

    /* insert "ROOT" if absolute unix path */
    if (name.charAt(0) == '/')
      name = "ROOT" + name;

    /* convert "\" to "/" */
    return name.replace('\\', '/');
  }

  // determine the object type from a name.

  int typeFromName (String name)
  {
    int type;
    // Jars are tested first, and anything that matches no kind becomes a resource.
    if (isJarFile(name))
      type = 1002;	/* jar */
    else if (isClassFile(name))
      type = 29;	/* class */
    else if (isSourceFile(name))
      type = 28;	/* source */
    else if (isDeployFile(name) )
      type = 1001;	/* deploy */
    else if (isSqljProfile(name))	/* sqlj profiles */
      type = 1003;
    else
      type = 30;	/* resource */
    return type;
  }

  // Given a name, use the -localpathprefix to map it into
  // a File.
  File mkFile (String name)
  {
    File file = new File(name);
    
    String prefix = getOpts().getString("-localpathprefix");
    // The prefix is joined by plain concatenation, so it must carry its own trailing separator;
    // absolute names ignore it.
    if (prefix != null && !file.isAbsolute())
      file = new File(prefix + name);

    return file;
  }

  private Options opts;
}
