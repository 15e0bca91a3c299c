// Makes the view-binding and data-binding classes that Android's build generates from the layouts.
// For every <res>/layout*/NAME.xml it writes <out>/com/elvafen/android/mobildialog3/databinding/
// <Name>Binding.java (fragment_welcome.xml -> FragmentWelcomeBinding; a data-binding layout may name
// its class with <data class="...">): a public final field per view with an android:id (camelCase of
// the id, typed by the view's class; an <include> with an id is the included layout's binding),
// getRoot(), inflate(LayoutInflater), inflate(LayoutInflater, ViewGroup, boolean) and bind(View)
// (a <merge> root: inflate(LayoutInflater, ViewGroup) and bind(parent), as Android does).
// A data-binding layout (root <layout> with <data>) gives a class that extends
// androidx.databinding.ViewDataBinding, with a setter and getter per <variable>; of its @{...}
// expressions only android:text="@{v}" and "@{v.prop}" are evaluated (the setter of v sets the text), and an
// <include>'s variable given as v="@{@string/name}" is set to that string when the binding is made. Layouts in several configurations (layout-land, ...) make one
// class: a view whose class differs between them is typed View.
// It also writes androidx/databinding/DataBinderMapperImpl.java: the binding class of each
// data-binding layout by R.layout id, for the DataBindingUtil stand-in.
// With a third argument it writes each data-binding layout as aapt reads it into <stripped-res>
// (same sub-folder and name): the real root without the <layout>/<data> wrapper, the wrapper's
// xmlns declarations moved onto it, every attribute whose value is a @{...} or @={...} dropped.
// Usage: java build/BindingGenerator.java <res-dir> <out-java-dir> [<stripped-res-dir>]
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class BindingGenerator {
  static final String APP = "com.elvafen.android.mobildialog3", PKG = APP + ".databinding";
  static final String ANDROID = "http://schemas.android.com/apk/res/android";
  static final String TOOLS = "http://schemas.android.com/tools";

  static class Field { String name, id, type; Layout include; int count = 1; Map<String, String> strings = new LinkedHashMap<>(); }
  static class Layout {
    String name, cls;                       // layout name, binding class (fully qualified)
    List<File> files = new ArrayList<>();   // one per configuration
    List<Document> docs = new ArrayList<>();
    boolean data, merge, ignore;
    String rootType;
    Map<String, Field> fields = new LinkedHashMap<>();
    Map<String, String> variables = new LinkedHashMap<>();
    Set<String> texts = new LinkedHashSet<>();   // android:text="@{v}" / "@{v.prop}" expressions
  }
  static final Map<String, Layout> layouts = new TreeMap<>();

  public static void main(String[] args) throws Exception {
    File res = new File(args[0]);
    Path out = Path.of(args[1]);
    var dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    File[] dirs = res.listFiles(f -> f.isDirectory() && f.getName().matches("layout(-.*)?"));
    Arrays.sort(dirs = dirs == null ? new File[0] : dirs);
    for (File dir : dirs) {
      File[] xmls = dir.listFiles((d, n) -> n.endsWith(".xml"));
      Arrays.sort(xmls);
      for (File f : xmls) {
        Layout l = layouts.computeIfAbsent(f.getName().replaceFirst("\\.xml$", ""), n -> new Layout());
        l.name = f.getName().replaceFirst("\\.xml$", "");
        l.files.add(f);
        l.docs.add(dbf.newDocumentBuilder().parse(f));
      }
    }
    // pass 1: class name and kind of root of every layout (an <include> needs them)
    for (Layout l : layouts.values()) {
      Element top = l.docs.get(0).getDocumentElement(), root = realRoot(top);
      l.data = top.getTagName().equals("layout");
      l.merge = root.getTagName().equals("merge");
      l.ignore = "true".equals(root.getAttributeNS(TOOLS, "viewBindingIgnore"));
      Element data = child(top, "data");
      String cls = data == null ? "" : data.getAttribute("class");
      l.cls = cls.isEmpty() ? PKG + "." + camel(l.name, true) + "Binding"
          : cls.startsWith(".") ? APP + cls : cls.contains(".") ? cls : PKG + "." + cls;
    }
    // pass 2: views with ids, root type and variables of every configuration
    for (Layout l : layouts.values()) {
      for (Document doc : l.docs) {
        Element top = doc.getDocumentElement(), root = realRoot(top);
        String rootType = l.merge ? "android.view.View" : viewType(root);
        l.rootType = l.rootType == null || l.rootType.equals(rootType) ? rootType : "android.view.View";
        Map<String, Field> seen = new LinkedHashMap<>();
        collect(root, seen);
        for (Field f : seen.values()) {
          Field old = l.fields.putIfAbsent(f.name, f);
          if (old != null && old != f) {
            old.count++;
            if (!old.type.equals(f.type)) { old.type = "android.view.View"; old.include = null; }
          }
        }
        Element data = child(top, "data");
        if (data != null) variables(data, l.variables);
        if (data != null) texts(root, l.texts);
      }
    }
    for (Layout l : layouts.values())
      if (!l.ignore) write(out, l.cls, l.data ? dataBinding(l) : viewBinding(l));
    write(out, "androidx.databinding.DataBinderMapperImpl", mapper());
    if (args.length > 2) for (Layout l : layouts.values()) if (l.data) strip(l, Path.of(args[2]));
  }

  /** The layout's own root: the element inside <layout> that is not <data>, or the document element. */
  static Element realRoot(Element top) {
    if (!top.getTagName().equals("layout")) return top;
    for (Node n = top.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element e && !e.getTagName().equals("data")) return e;
    throw new IllegalArgumentException("<layout> without a root view");
  }

  static Element child(Element parent, String tag) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element e && e.getTagName().equals(tag)) return e;
    return null;
  }

  /** The android:text="@{v}" and "@{v.prop}" expressions of a data-binding layout. */
  static void texts(Element e, Set<String> texts) {
    String t = e.getAttributeNS(ANDROID, "text").replaceAll("\\s", "");
    if (t.matches("@\\{\\w+(\\.\\w+)?}")) texts.add(t.substring(2, t.length() - 1));
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element c) texts(c, texts);
  }

  /** Every element with an android:id in document order (an <include> is a leaf). */
  static void collect(Element e, Map<String, Field> fields) {
    String tag = e.getTagName();
    if (tag.equals("tag") || tag.equals("requestFocus")) return;
    String id = e.getAttributeNS(ANDROID, "id").replaceFirst("^@\\+?id/", "");
    if (!id.isEmpty() && !id.startsWith("@") && !fields.containsKey(camel(id, false))) {
      Field f = new Field();
      f.name = camel(id, false);
      f.id = id;
      if (tag.equals("include")) {
        f.include = layouts.get(e.getAttribute("layout").replaceFirst("^@layout/", ""));
        f.type = f.include == null ? "android.view.View" : f.include.cls;
        NamedNodeMap attrs = e.getAttributes();   // variable="@{@string/name}"
        for (int i = 0; i < attrs.getLength(); i++) {
          String v = attrs.item(i).getNodeValue().replaceAll("\\s", "");
          if (v.matches("@\\{@string/\\w+}")) f.strings.put(attrs.item(i).getLocalName(), v.substring(10, v.length() - 1));
        }
      } else f.type = viewType(e);
      fields.put(f.name, f);
    }
    if (tag.equals("include")) return;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element c) collect(c, fields);
  }

  /** The class a layout tag inflates to, as LayoutInflater resolves it. */
  static String viewType(Element e) {
    String t = e.getTagName().equals("view") ? e.getAttribute("class") : e.getTagName();
    if (t.contains(".")) return t.replace('$', '.');
    if (t.equals("fragment") || t.equals("merge") || t.equals("include")) return "android.view.View";
    if (Set.of("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView").contains(t)) return "android.view." + t;
    if (t.equals("WebView")) return "android.webkit.WebView";
    return "android.widget." + t;
  }

  /** <variable name type> of a <data> block; a type's first name may be an <import>'s alias or simple name. */
  static void variables(Element data, Map<String, String> vars) {
    Map<String, String> imports = new HashMap<>();
    for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element e && e.getTagName().equals("import")) {
        String type = e.getAttribute("type"), alias = e.getAttribute("alias");
        imports.put(alias.isEmpty() ? type.substring(type.lastIndexOf('.') + 1) : alias, type);
      }
    for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element e && e.getTagName().equals("variable")) {
        String type = e.getAttribute("type");
        String first = type.split("[.<]", 2)[0];
        if (imports.containsKey(first)) type = imports.get(first) + type.substring(first.length());
        vars.putIfAbsent(e.getAttribute("name"), type.replace('$', '.'));
      }
  }

  /** some_id_name -> someIdName (capitalized: SomeIdName), as Android names binding fields and classes. */
  static String camel(String s, boolean cap) {
    StringBuilder b = new StringBuilder();
    for (String part : s.split("[^A-Za-z0-9]+"))
      if (!part.isEmpty()) b.append(b.length() == 0 && !cap ? Character.toLowerCase(part.charAt(0))
          : Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    return b.toString();
  }

  static String simple(String cls) { return cls.substring(cls.lastIndexOf('.') + 1); }
  static String pkg(String cls) { return cls.substring(0, cls.lastIndexOf('.')); }
  static String ref(String cls, Layout in) { return pkg(cls).equals(pkg(in.cls)) ? simple(cls) : cls; }

  static String header(Layout l) {
    return "package " + pkg(l.cls) + ";\n\nimport android.view.LayoutInflater;\nimport android.view.View;\n"
        + "import android.view.ViewGroup;\n" + (l.data ? "import androidx.databinding.ViewDataBinding;\n" : "")
        + "import " + APP + ".R;\n\n";
  }

  /** Field declarations and the constructor that finds them. */
  static String body(Layout l, String cls) {
    StringBuilder b = new StringBuilder();
    if (!l.data) b.append("  private final ").append(l.rootType).append(" rootView;\n");
    for (Field f : l.fields.values()) b.append("  public final ").append(ref(f.type, l)).append(' ').append(f.name).append(";\n");
    for (var v : l.variables.entrySet()) b.append("  private ").append(v.getValue()).append(' ').append(v.getKey()).append(";\n");
    b.append("\n  private ").append(cls).append("(View rootView) {\n");
    b.append(l.data ? "    super(rootView);\n" : "    this.rootView = " + cast(l.rootType) + "rootView;\n");
    for (Field f : l.fields.values()) {
      String find = "rootView.findViewById(R.id." + f.id + ")";
      if (f.include != null) {
        String bind = ref(f.include.cls, l) + ".bind(" + (f.include.merge ? "rootView" : find) + ")";
        if (f.count < l.docs.size()) bind = find + " == null ? null : " + bind;   // not in every configuration
        b.append("    this.").append(f.name).append(" = ").append(bind).append(";\n");
        for (var v : f.strings.entrySet())
          b.append("    if (this.").append(f.name).append(" != null) this.").append(f.name).append(".set").append(camel(v.getKey(), true))
              .append("(rootView.getResources().getString(R.string.").append(v.getValue()).append("));\n");
      } else b.append("    this.").append(f.name).append(" = ").append(find).append(";\n");
    }
    b.append("  }\n");
    for (var v : l.variables.entrySet()) {
      String name = v.getKey(), type = v.getValue(), c = camel(name, true);
      b.append("\n  public void set").append(c).append('(').append(type).append(' ').append(name).append(") {\n    this.")
          .append(name).append(" = ").append(name).append(";\n");
      for (String t : l.texts) {
        if (!t.equals(name) && !t.startsWith(name + ".")) continue;
        String value = t.equals(name) ? name
            : name + " == null ? null : " + name + ".get" + camel(t.substring(name.length() + 1), true) + "()";
        b.append("    setText(\"").append(t).append("\", ").append(value).append(");\n");
      }
      b.append("  }\n\n  public ").append(type).append(" get").append(c)
          .append("() {\n    return ").append(name).append(";\n  }\n");
    }
    if (!l.data) b.append("\n  public ").append(l.rootType).append(" getRoot() {\n    return rootView;\n  }\n");
    if (l.merge) b.append("\n  public static ").append(cls).append(" inflate(LayoutInflater inflater, ViewGroup parent) {\n")
        .append("    inflater.inflate(R.layout.").append(l.name).append(", parent);\n    return bind(parent);\n  }\n");
    else b.append("\n  public static ").append(cls).append(" inflate(LayoutInflater inflater) {\n")
        .append("    return inflate(inflater, null, false);\n  }\n\n  public static ").append(cls)
        .append(" inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n")
        .append("    View root = inflater.inflate(R.layout.").append(l.name).append(", parent, false);\n")
        .append("    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n");
    b.append("\n  public static ").append(cls).append(" bind(View rootView) {\n    return new ").append(cls)
        .append("(rootView);\n  }\n}\n");
    return b.toString();
  }

  static String cast(String type) { return type.equals("android.view.View") ? "" : "(" + type + ") "; }

  static String viewBinding(Layout l) {
    String cls = simple(l.cls);
    return header(l) + "/** View binding of layout " + l.name + " (generated by build/BindingGenerator.java). */\n"
        + "public final class " + cls + " {\n" + body(l, cls);
  }

  static String dataBinding(Layout l) {
    String cls = simple(l.cls);
    return header(l) + "/** Data binding of layout " + l.name + " (generated by build/BindingGenerator.java): views and"
        + " variables; of the layout's @{...} expressions only texts are evaluated. */\n"
        + "public class " + cls + " extends ViewDataBinding {\n" + body(l, cls);
  }

  static String mapper() {
    StringBuilder b = new StringBuilder("package androidx.databinding;\n\nimport android.view.View;\nimport ")
        .append(APP).append(".R;\n\n/** The binding class of each data-binding layout (generated by build/BindingGenerator.java). */\n")
        .append("public final class DataBinderMapperImpl {\n  private DataBinderMapperImpl() {}\n\n")
        .append("  /** The binding of a view inflated from layout layoutId, or null if that is no data-binding layout. */\n")
        .append("  public static ViewDataBinding getDataBinder(View view, int layoutId) {\n");
    for (Layout l : layouts.values())
      if (l.data && !l.ignore) b.append("    if (layoutId == R.layout.").append(l.name).append(") return ")
          .append(l.cls).append(".bind(view);\n");
    return b.append("    return null;\n  }\n}\n").toString();
  }

  static void write(Path out, String cls, String code) throws Exception {
    Path p = out.resolve(cls.replace('.', '/') + ".java");
    Files.createDirectories(p.getParent());
    Files.writeString(p, code);
  }

  /** The layout as aapt reads it: the real root with the wrapper's namespaces, without @{...} attributes. */
  static void strip(Layout l, Path outRes) throws Exception {
    for (int i = 0; i < l.files.size(); i++) {
      Document doc = l.docs.get(i);
      Element top = doc.getDocumentElement(), root = realRoot(top);
      NamedNodeMap ns = top.getAttributes();
      for (int j = 0; j < ns.getLength(); j++) {
        Attr a = (Attr) ns.item(j);
        if (a.getName().startsWith("xmlns") && !root.hasAttribute(a.getName()))
          root.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
      }
      doc.replaceChild(top.removeChild(root), top);
      NodeList all = doc.getElementsByTagName("*");
      for (int j = 0; j < all.getLength(); j++) {
        String t = ((Element) all.item(j)).getAttributeNS(ANDROID, "text").replaceAll("\\s", "");
        if (t.matches("@\\{\\w+(\\.\\w+)?}")) ((Element) all.item(j)).setAttributeNS(ANDROID, "android:tag", "text:" + t.substring(2, t.length() - 1));
        NamedNodeMap attrs = all.item(j).getAttributes();
        for (int k = attrs.getLength() - 1; k >= 0; k--)
          if (attrs.item(k).getNodeValue().matches("(?s)\\s*@=?\\{.*"))
            ((Element) all.item(j)).removeAttributeNode((Attr) attrs.item(k));
      }
      File f = l.files.get(i);
      Path p = outRes.resolve(f.getParentFile().getName()).resolve(f.getName());
      Files.createDirectories(p.getParent());
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(p.toFile()));
    }
  }
}
