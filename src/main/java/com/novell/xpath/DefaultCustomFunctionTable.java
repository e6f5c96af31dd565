/*
 * Maps function names to classes that implement com.novell.xpath.CustomFunction, and creates a
 * fresh instance of the mapped class on each lookup. addFunction loads the class through the
 * current thread's context class loader and checks it before storing it. getFunction calls the
 * class's no-argument constructor. Every loading or type problem in addFunction is reported as an
 * IllegalArgumentException.
 */
package com.novell.xpath;

import java.util.Map;
import java.util.TreeMap;

public class DefaultCustomFunctionTable implements CustomFunctionTable {
   /**
    * Keyed by function name; adding a name that is already present replaces its class.
    */
   Map functions;
   public String namespace;

   public DefaultCustomFunctionTable(String namespace) {
      this.functions = new TreeMap();
      this.namespace = namespace;
   }

   public void addFunction(String name, String className) {
      try {
         Class clazz = Thread.currentThread().getContextClassLoader().loadClass(className);
         // The CustomFunction class object is loaded once and cached in the static field.
         // getConstructor throws NoSuchMethodException when there is no public no-argument
         // constructor, and the catch below reports that case.
         if ((customFunctionClass == null ? (customFunctionClass = classForName("com.novell.xpath.CustomFunction")) : customFunctionClass).isAssignableFrom(clazz) && clazz.getConstructor() != null) {
            this.functions.put(name, clazz);
         } else {
            throw new IllegalArgumentException(className + " is not a com.novell.xpath.CustomFunction");
         }
      } catch (ClassNotFoundException notFound) {
         throw new IllegalArgumentException(className + " could not be located with the context class loader");
      } catch (NoSuchMethodException noSuch) {
         throw new IllegalArgumentException(className + " does not have a default constructor");
      }
   }

   public CustomFunction getFunction(String funcName) {
      try {
         Class clazz = (Class)this.functions.get(funcName);
         // Unknown names give null. Any failure to instantiate is printed and also gives null.
         return clazz == null ? null : (CustomFunction)clazz.newInstance();
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   static Class customFunctionClass;

   /**
    * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can sit
    * inside the condition above.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException notFound) {
         throw new NoClassDefFoundError(notFound.getMessage());
      }
   }
}
