package oracle.aurora.compiler;

/**
 * An Option has various properties. Technically
 * it would be possible to do more validation, e.g.
 * validate directory name, a source name OR a comma separated list
 */
public class Option {
       String id;
       /**
        * The defaults are inherited, unique, ";" as separator, no default value and no validator.
        */
       boolean inherited = true;
       boolean unique = true;
       String separator = ";";
       String defaultValue = null;
       Validator validator = null;
       public Option(String id, 
         boolean inherited, 
	 boolean unique, 
	 String separator,
	 String defaultValue,
	 Validator validator)
       {
         this.id = id;
	 this.inherited = inherited;
	 this.unique = unique;
	 this.separator = separator;
	 this.defaultValue = defaultValue;
	 this.validator = validator;
       }
       public Option(String id) {
         this.id = id;
       }
       public boolean isAllowed(String value) 
       {
	  boolean ok;
	  // Without a validator, every value is accepted.
	  if (validator == null)
	    ok = true;
	  else
	    ok = validator.check(value);
	  return ok;
       }
       
      	public static abstract class Validator {
	  	public abstract boolean check(String value);
      	}
}
