package oracle.aurora.util;

/**
 * Parses command-line arguments, handling quoted params and
 * -classpath/-addclasspath options.
 */
public class ParamParser
{
   /**
    * Static, so a quoted param left open by one call carries over into the next parseArgs call,
    * even on another instance.
    */
   static boolean alreadyInQuotedParam = false;
   /**
    * Reset by each parseArgs call: after the first -classpath/-addclasspath pair in a call, every
    * later one is merged into that first slot.
    */
   static boolean firstClasspathEntry = true;
   int classpathIndex = 0;
   String quotedParam = new String();
   String quoteChars = new String();

   /**
    * Do parsing of quotes,classpath etc.
    *
    * @param args the arguments from the command line.
    * @return the parsed arguments, with all -D params moved to the front
    * (after the first argument).
    */

    public String[] parseArgs(String[] args) {
	// At least five slots are kept, but only indices below args.length are ever filled; the rest
	// stay null and are dropped below.
	String[] tmpArray = new String[ (args.length > 5 ) ? args.length : 5 ];
	firstClasspathEntry = true;
        for (int i=0;i<args.length;i++) {
	   if ((args[i].equalsIgnoreCase("-classpath") || 
		args[i].equalsIgnoreCase("-addclasspath")) && ((i+1) < args.length) ) {
	     if (firstClasspathEntry) {
		firstClasspathEntry = false;
		tmpArray[i] = args[i];
		i++;
		tmpArray[i] = args[i];
		// Later classpath options fold into this slot, so tmpArray[classpathIndex] holds the
		// combined path.
		classpathIndex = i;
	     } //if firstClasspathEntry
	     else {
		tmpArray[classpathIndex] = 
		  handleClasspath(args[i],tmpArray[classpathIndex],args[i+1]);
		// Blanking both args means the merged option leaves no entry of its own in the result.
		args[i] = "";
		args[i+1] = "";
	     } //if classpathentry
	   } //if classpath/addclasspath
	   else {
	     tmpArray[i] = handleQuotes(args[i]);
        }
      }


      //Now copy back to a String array correct for number of args
        int j = 0;
        
        for (int i = 0; i < tmpArray.length; i++) {
	   // Reference comparison: only the literal "" returned by handleQuotes is skipped, and null
	   // slots are skipped too.
	   if ((tmpArray[i] != "") && (tmpArray[i] != null))
	     j++;
        }

        String[] parsedArgs = new String[j];
        j = 0;
        for (int i = 0; i < tmpArray.length ; i++)
        {
	   if ((tmpArray[i] != "") && (tmpArray[i] != null) ) 
	     parsedArgs[j++] = tmpArray[i];
        }

	// Index 0 stays put; -D params are gathered from index 1 on, so ["cmd","a","-Dx=1"] becomes
	// ["cmd","-Dx=1","a"].
	j = 1;
        //puts all -D params first.
	for (int i = 1; i < parsedArgs.length; i++)
	{
	    if ((parsedArgs[i].startsWith("-D")))
	    {
		String tmp = new String();
		tmp = parsedArgs[i];
		int k = i;
		// Shifts the entries between j and i up by one, keeping both the -D params and the rest in
		// their original order.
		while (k > j)
		{
		    parsedArgs[k] = parsedArgs[k-1];
		    k--;
		}
		parsedArgs[k] = tmp;
		j++;
	    }
	}
	return parsedArgs;
    } // end parseArgs

    private String[] handleHelp(String[] args)
    {
	String[] tmp = new String[5];
	tmp[0] = args[0];
	tmp[1] = args[1];
	tmp[2] = args[2];
	tmp[3] = args[3];
	tmp[4] = "-help";
	return tmp;
    }

    /**
     * -classpath replaces the path so far; anything else appends path2 after path.separator, e.g.
     * "a" and "b" give "a:b" on Unix.
     */
    private String handleClasspath(String whatToDo, String path1, String path2)
    {
	String retValue;
	if (whatToDo.equalsIgnoreCase("-classpath")) {
	    retValue =  path2;
	}
	else {
	   retValue = 
	     new StringBuffer()
	     .append(path1)
	     .append(System.getProperty("path.separator"))
	     .append(path2).toString();
	}
	return retValue;
    }
    
    private String handleQuotes(String arg)
    {
	/*
	 * Joins quoted params spread over several args; on Windows,
	 * args containing spaces get quoted.
	 */
	if (!alreadyInQuotedParam) {
	    // A single arg wrapped in matching quotes is re-quoted with double quotes whatever quote
	    // it used.
	    if ( arg.length() > 1 && (
		 ( arg.startsWith("`") && arg.endsWith("`")) ||
		 ( arg.startsWith("'") && arg.endsWith("'")) ||
		 ( arg.startsWith("\"") && arg.endsWith("\""))
		) ) {
	     return new StringBuffer()
	       .append("\"")
	       .append(arg.substring(1,arg.length()-1))
	       .append("\"")
	       .toString(); //all at once
	   }
	   else {
	       if ((arg.startsWith("\"")) || (arg.startsWith("`")) ||
		    (arg.startsWith("'"))) {
		  quoteChars = arg.substring(0,1);
		  quotedParam = arg.substring(1,arg.length());
		  alreadyInQuotedParam = true;
		  // An empty return marks an arg absorbed into a quoted param, and parseArgs drops it.
		  return "";
	       }
	   }
   }
   if (alreadyInQuotedParam) {
         // The pieces are joined with no space between them, so "'a" then "b'" gives "ab" in
         // double quotes.
         if (arg.endsWith(quoteChars)) {
	    quotedParam = new StringBuffer()
	      .append(quotedParam)
	      .append(arg.substring(0,arg.length()-1))
	      .toString();
	    alreadyInQuotedParam = false;
	    return new StringBuffer()
	      .append("\"")
			       .append(quotedParam)
			       .append("\"")
			       .toString();
	 }
         else {
	    quotedParam = new StringBuffer().append(quotedParam)
	      .append(arg).toString();
	    return "";
	 }
   }

   // On Windows only, an arg with a space after its first character is wrapped in double quotes.
   if ((System.getProperty("file.separator")).equals("\\") && 
	(arg.indexOf(" ") > 0)) {
	    return new StringBuffer()
	      .append("\"")
	      .append(arg)
	      .append("\"")
	      .toString();
	}
		
	return arg;
    } // end handleQuotes




} // end class ParamParser
