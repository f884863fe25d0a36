/*
 * Sets JSON request values onto a graph of objects through their bean setters, and writes such a
 * graph back out as one flat JSON object. The constructor walks the graph once from a root. For
 * each property whose getter carries ReachableProperty, it records the descriptor, the owning
 * object, the actions it applies to and its name. map relies on those records to find the setters
 * for each key, convert the string form to the property's type and invoke them. toJson walks a
 * graph recursively without consulting the records.
 */
package com.zalrito.license.api.model;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReachablePropertyMapper {

   /**
    * Keyed by property name; parseMap adds one descriptor per annotated getter found, so a name
    * used on several nested objects collects several descriptors.
    */
   public LsMultimap<String, List<PropertyDescriptor>> targetDescriptorMap = new LsMultimap<String, List<PropertyDescriptor>>();

   public LsMultimap<ApiRequestAction, List<ReachableProperty>> actionLookup = new LsMultimap<>();

   public LsMultimap<String, List<Object>> targetMap = new LsMultimap<String, List<Object>>();

   /**
    * Identity-keyed because annotation equality compares member values, and two getters with
    * equally valued annotations must keep separate entries.
    */
   public Map<ReachableProperty, String> sourceNames = new IdentityHashMap<>();

   /**
    * Work stack for the depth-first walk in parseMap, which drains it before the constructor
    * returns.
    */
   public Stack<HasReachableProperties> targets = new Stack<>();

   public List<ApiDoc> apiDocs = new ArrayList<>();

   public ReachablePropertyMapper(HasReachableProperties rq) {
      targets.add(rq);
      try {
         // Checked reflection and introspection exceptions are wrapped, so a failing getter makes
         // construction fail.
         parseMap();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public String getSourceName(ReachableProperty prop) {
      return sourceNames.get(prop);
   }

   public void map(JSONObject json) throws Exception {
      // getNames returns null for an object with no keys, so an empty request sets nothing.
      String[] names = JSONObject.getNames(json);
      if (names == null) {
         return;
      }
      for (String name : names) {
         // Both the string form and the raw value are passed; scalars are parsed from the former,
         // string arrays and lists are read from the latter.
         map(name, json.getString(name), json.get(name));
      }
   }

   public void map(String key, String stringValue, Object object) throws Exception {
      Object value = null;
      // A key with no annotated getter is rejected rather than ignored.
      List<PropertyDescriptor> pds = targetDescriptorMap.get(key);
      if (pds == null) {
         throw new IllegalArgumentException(String.format("Unknown key in request json: '%s'", key));
      }

      for (PropertyDescriptor pd : pds) {
         Object target = null;
         // The owner must be an instance of the getter's declaring class, subclasses included. If
         // several objects match, the last one registered wins.
         for (Object obj : targetMap.get(key)) {
            if (pd.getReadMethod().getDeclaringClass().isInstance(obj)) {
               target = obj;
            }
         }

         // The conversion follows the declared property type; for a long property, "42" becomes
         // Long 42 and reflection unboxes it for the setter.
         Class<?> valueClass = pd.getPropertyType();
         if (object == JSONObject.NULL) {
            value = null;
         } else {
            if (valueClass == String.class) {
               value = stringValue;
            } else if (valueClass == Long.class || valueClass == long.class) {
               value = Long.valueOf(stringValue);
            } else if (valueClass == Double.class || valueClass == double.class) {
               value = Double.valueOf(stringValue);
            } else if (valueClass == Integer.class || valueClass == int.class) {
               value = Integer.valueOf(stringValue);
            } else if (valueClass == Boolean.class || valueClass == boolean.class) {
               value = Boolean.valueOf(stringValue);
            } else if (valueClass.isEnum()) {
               // The text must match a constant name exactly, otherwise Enum.valueOf throws
               // IllegalArgumentException.
               value = Enum.valueOf((Class<Enum>) valueClass, stringValue);
            } else if (valueClass == ZonedDateTime.class) {
               value = stringValue == null ? null : ZonedDateTime.parse(stringValue);
            } else if (valueClass.isArray()){
               if(valueClass.getComponentType() == long.class) {
                  // The long array is built from the string form, so "[3, 0, 7]" yields {3, 7}
                  // because non-positive ids are dropped.
                  List<Long> ids = idListToLongs(stringValue);
                  long[] longs = new long[ids.size()];
                  for(int i = 0; i < longs.length; ++i) {
                     longs[i] = ids.get(i);
                  }
                  value = longs;
               }else if (valueClass.getComponentType() == String.class) {
                  List<String> strings = new ArrayList<>();
                  // Throws ClassCastException if the JSON value for this key is not an array.
                  JSONArray arr = (JSONArray)object;
                  for(int idx = 0; idx < arr.length(); ++idx) {
                     strings.add(arr.getString(idx));
                  }
                  value = strings.toArray(new String[strings.size()]);
               } else {
                  throw new UnsupportedOperationException(String.format("unsupported js array type - %s", valueClass));
               }
            } else if(List.class.isAssignableFrom(valueClass)) {
               List<String> strings = new ArrayList<>();
               JSONArray arr = (JSONArray)object;
               for(int idx = 0; idx < arr.length(); ++idx) {
                  strings.add(arr.getString(idx));
               }
               value = strings;
            } else {
               throw new UnsupportedOperationException(String.format("unsupported js  type - %s", valueClass));
            }

         }
         // Every descriptor registered under the key is written, so one key sets the same-named
         // property on each matching nested object.
         pd.getWriteMethod().invoke(target, value);
      }
   }

   /**
    * Strips round and square brackets, splits on commas and keeps positive values only. For
    * example, "(5, -2, ,9)" splits into "5", "-2", "", "9" and yields [5, 9]. Null or empty input
    * gives an empty list, and a non-numeric part throws NumberFormatException.
    */
   public static List<Long> idListToLongs(String idList) {
      ArrayList<Long> result = new ArrayList<Long>();

      if (idList != null && !idList.isEmpty()) {
         // remove brackets
         String[] strs = idList.replace("(", "").replace(")", "") //
            .replace("[", "").replace("]", "") //
            .split(",\\s*");
         for (String s : strs) {
            String t = s.trim();
            if (t.length() > 0) {
               long value = Long.parseLong(t);
               if (value > 0) {
                  result.add(value);
               }
            }
         }
      }
      return result;
   }

   private void parseMap() throws Exception {
      while (!targets.isEmpty()) {
         HasReachableProperties target = targets.pop();
         // ApiDoc is collected once per visited object, so two objects of one class add it twice.
         ApiDoc apiDoc = target.getClass().getAnnotation(ApiDoc.class);
         if (apiDoc != null) {
            apiDocs.add(apiDoc);
         }
         PropertyDescriptor[] pds = Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors();

         for (PropertyDescriptor pd : pds) {

            if (pd.getReadMethod() == null) {
               continue;
            }

            // Only the read method is checked for the annotation; an annotation on the setter
            // alone is not seen.
            ReachableProperty ann = pd.getReadMethod().getAnnotation(ReachableProperty.class);
            if (ann != null) {
               String jsVariableName = pd.getName();
               targetDescriptorMap.add(jsVariableName, pd);
               // Each action the owning object reports is linked to this annotation, letting
               // callers list the properties an action can reach.
               for (ApiRequestAction action : target.appliesToActions()) {
                  actionLookup.add(action, ann);
               }
               sourceNames.put(ann, jsVariableName);
               targetMap.add(jsVariableName, target);
            }
            // Every readable getter is invoked, annotated or not, so nested objects behind
            // unannotated getters are still visited.
            Object obj = pd.getReadMethod().invoke(target);
            if (obj instanceof HasReachableProperties) {
               targets.push((HasReachableProperties) obj);
            }

         }
      }
   }

   public JSONObject toJson(HasReachableProperties rq) throws Exception {
      // result is a field, so repeated calls add to and return the same JSONObject, and keys from
      // earlier calls remain.
      toJson0(rq, result);
      return result;
   }

   JSONObject result = new JSONObject();

   /**
    * Nested objects are written into the same JSON object, so their property names share one
    * namespace and a later name overwrites an earlier one. Unlike parseMap, every readable
    * property is written, annotated or not.
    */
   private void toJson0(HasReachableProperties target, JSONObject targetJson) throws Exception {

      PropertyDescriptor[] pds = Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors();

      for (PropertyDescriptor pd : pds) {

         if (pd.getReadMethod() == null) {
            continue;
         }
         String jsVariableName = pd.getName();
         // getClass shows up as a readable property named "class" and is skipped.
         if (jsVariableName.equals("class")) {
            continue;
         }
         Object obj = pd.getReadMethod().invoke(target);
         Class<?> valueClass = pd.getPropertyType();
         if (obj instanceof HasReachableProperties) {
            toJson0((HasReachableProperties) obj, targetJson);
         } else if (obj == null) {
            targetJson.put(jsVariableName, JSONObject.NULL);
         } else if (valueClass.isEnum() || valueClass == String.class || valueClass == Long.class || valueClass == long.class//
            || valueClass == Double.class || valueClass == double.class//
            || valueClass == Integer.class || valueClass == int.class//
            || valueClass == Boolean.class || valueClass == boolean.class) {
            // Scalars are written as strings, for example int 5 as "5", which is the form map
            // parses back.
            targetJson.put(jsVariableName, obj.toString());
         } else if (obj instanceof Collection) {
            Collection collection = (Collection)obj;
            targetJson.put(jsVariableName, collection);
         } else if (obj.getClass().isArray()) {
            // A long[] is boxed first because a primitive array cannot be cast to Object[].
            Object[] arr = obj instanceof long[] ? Arrays.stream((long[])obj).boxed().toArray() : (Object[])obj;
            List list = Arrays.asList(arr);
            targetJson.put(jsVariableName, list);
         } else if (valueClass == ZonedDateTime.class) {
            targetJson.put(jsVariableName, obj.toString());
         } else {
            throw new UnsupportedOperationException(String.format("unsupported jsontype - %s", valueClass));
         }

      }
   }

}
