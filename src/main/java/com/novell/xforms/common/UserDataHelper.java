/*
 * Attaches objects to DOM nodes by key, using one static two-level structure: a weak map from each
 * node's owner document to a weak map from node to that node's key/object map. Documents and nodes
 * are weak keys, so their entries can vanish once those DOM objects are garbage-collected, and
 * cleanUp drops a whole document's data at once. Only setObject creates maps, so getObject on a
 * node with nothing stored returns null.
 */
package com.novell.xforms.common;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class UserDataHelper {
  private static final WeakHashMap documents = new WeakHashMap();

  public static void setObject(Node node, String key, Object obj) {
    Map map = getMap(node, true);
    if (map != null) {
      // The stored object is told its node first, so storing the same object on a second node
      // re-points it there.
      if( obj instanceof UserDataObject ) {
        ((UserDataObject)obj).setNode( node );
      }
      map.put(key, obj);
    }
  }

  private static Map getMap(Node node, boolean create) {

    Document dom = DomUtil.getDocument(node);
    Map map = (Map)documents.get(dom);
    dom.getChildNodes();

    if (map == null && create) {
      map = new WeakHashMap();

      documents.put(dom, map);
    }
    if (map != null) {
      Map nodemap = (Map)map.get(node);

      if (nodemap == null && create) {
        nodemap = new WeakHashMap();

        map.put(node, nodemap);
      }
      return nodemap;
    }
    return null;
  }

  public static void cleanUp(Document doc) {
    Map map = (Map)documents.get(doc);

    if (map != null) {
      for (Iterator i = map.values().iterator(); i.hasNext();) {
        ((Map)i.next()).clear();
        i.remove();
      }
      map.clear();
      documents.remove(doc);
    }
  }

  public static Object getObject(Node node, String key) {
    Map map = getMap(node, false);

    if (map != null) {
      return map.get(key);
    } else {
      return null;
    }
  }
}
