// Makes the navigation Directions and Args classes that Navigation's Safe Args generates, from the
// graphs <res>/navigation*/*.xml, as Java with the calls Kotlin callers of Safe Args' Kotlin output use:
//  - <Destination>Directions (in the package of the destination's android:name; a graph without a name:
//    the app package, named after its id, main_navigation -> MainNavigationDirections) for every
//    destination with actions or inside a graph with actions: a static method per action, named after
//    the action id in camelCase (action_to_control -> actionToControl), taking the arguments of the
//    action's destination (with the action's own <argument>s) in declaration order; arguments with an
//    android:defaultValue may be left off at the end, as with Kotlin default values. It returns a
//    NavDirections with the action id and a Bundle of the arguments. The actions of a graph (global
//    actions) are on the graph's Directions and on the Directions of every destination inside it.
//  - <Destination>Args implementing NavArgs for every destination with <argument>s: a constructor with
//    all arguments, a getter per argument (args.name in Kotlin), toBundle() and static fromBundle(Bundle)
//    (which navArgs() calls), a missing argument without default failing as in Safe Args.
// Argument types: integer, reference, long, float, boolean, string, their arrays (type[]), and a fully
// qualified (or .relative to the app package) Parcelable, Serializable or enum class, stored with
// putParcelable / putSerializable as Safe Args does.
// Usage: java build/NavArgsGenerator.java <res-dir> <out-java-dir>
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class NavArgsGenerator {
  static final String APP = "com.elvafen.android.mobildialog3";
  static final String ANDROID = "http://schemas.android.com/apk/res/android";
  static final String AUTO = "http://schemas.android.com/apk/res-auto";

  record Arg(String name, String type, String defaultValue) {}
  record Action(String id, String destination, List<Arg> args) {}
  static class Dest {
    String id, cls;                // cls: the class Directions/Args are named after (null: none)
    Dest parent;
    List<Arg> args = new ArrayList<>();
    List<Action> actions = new ArrayList<>();
  }
  static final List<Dest> dests = new ArrayList<>();
  static final Map<String, Dest> byId = new HashMap<>();

  public static void main(String[] argv) throws Exception {
    var dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    File[] dirs = new File(argv[0]).listFiles(f -> f.isDirectory() && f.getName().matches("navigation(-.*)?"));
    Arrays.sort(dirs = dirs == null ? new File[0] : dirs);
    for (File dir : dirs) {
      File[] xmls = dir.listFiles((d, n) -> n.endsWith(".xml"));
      Arrays.sort(xmls);
      for (File f : xmls) parse(dbf.newDocumentBuilder().parse(f).getDocumentElement(), null, f.getName());
    }
    Map<String, Map<String, String>> directions = new LinkedHashMap<>();  // class -> method name -> code
    Map<String, Dest> argsOf = new LinkedHashMap<>();
    for (Dest d : dests) {
      if (d.cls == null) continue;
      for (Dest g = d; g != null; g = g.parent)        // own actions, then those of each enclosing graph
        for (Action a : g.actions) {
          Map<String, String> methods = directions.computeIfAbsent(d.cls + "Directions", k -> new LinkedHashMap<>());
          if (!methods.containsKey(camel(a.id, false))) methods.put(camel(a.id, false), method(a));
        }
      if (!d.args.isEmpty()) argsOf.putIfAbsent(d.cls + "Args", d);
    }
    for (var e : directions.entrySet()) write(Path.of(argv[1]), e.getKey(), directionsClass(e.getKey(), e.getValue()));
    for (var e : argsOf.entrySet()) write(Path.of(argv[1]), e.getKey(), argsClass(e.getKey(), e.getValue()));
  }

  /** A destination (<fragment>, <dialog>, <activity>, <navigation>, ...) and everything inside it. */
  static void parse(Element e, Dest parent, String file) {
    Dest d = new Dest();
    d.id = id(e.getAttributeNS(ANDROID, "id"));
    d.parent = parent;
    String name = e.getAttributeNS(ANDROID, "name").replace('$', '.');
    if (!name.isEmpty()) d.cls = name.startsWith(".") ? APP + name : name;
    else if (e.getTagName().equals("navigation"))
      d.cls = APP + "." + camel(d.id.isEmpty() ? file.replaceFirst("\\.xml$", "") : d.id, true);
    dests.add(d);
    if (!d.id.isEmpty()) byId.putIfAbsent(d.id, d);
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element c)) continue;
      switch (c.getTagName()) {
        case "argument" -> d.args.add(arg(c));
        case "action" -> {
          List<Arg> args = new ArrayList<>();
          for (Node m = c.getFirstChild(); m != null; m = m.getNextSibling())
            if (m instanceof Element a && a.getTagName().equals("argument")) args.add(arg(a));
          d.actions.add(new Action(id(c.getAttributeNS(ANDROID, "id")), id(c.getAttributeNS(AUTO, "destination")), args));
        }
        case "deepLink", "include" -> { }
        default -> parse(c, d, file);
      }
    }
  }

  static String id(String ref) { return ref.replaceFirst("^@\\+?id/", ""); }

  /** An <argument>; without app:argType the type follows the default value, as in Safe Args. */
  static Arg arg(Element e) {
    String type = e.getAttributeNS(AUTO, "argType"), def = e.hasAttributeNS(ANDROID, "defaultValue")
        ? e.getAttributeNS(ANDROID, "defaultValue") : null;
    if (type.isEmpty()) type = def == null || def.equals("@null") ? "string" : def.matches("true|false") ? "boolean"
        : def.matches("-?(0x[0-9a-fA-F]+|\\d+)") ? "integer" : def.matches("-?(0x[0-9a-fA-F]+|\\d+)[lL]") ? "long"
        : def.matches("-?(\\d*\\.\\d+[fF]?|\\d+[fF])") ? "float"
        : def.matches("@[a-z]+/.+") ? "reference" : "string";
    return new Arg(e.getAttributeNS(ANDROID, "name"), type.startsWith(".") ? APP + type : type.replace('$', '.'), def);
  }

  // per type: Java type and the Bundle put/get method suffix ("" = custom class, put()/get() helpers)
  static final Map<String, String[]> TYPES = Map.of("integer", new String[] {"int", "Int"}, "reference",
      new String[] {"int", "Int"}, "long", new String[] {"long", "Long"}, "float", new String[] {"float", "Float"},
      "boolean", new String[] {"boolean", "Boolean"}, "string", new String[] {"String", "String"});

  static String javaType(Arg a) {
    boolean array = a.type.endsWith("[]");
    String base = array ? a.type.substring(0, a.type.length() - 2) : a.type;
    if (array && !TYPES.containsKey(base)) throw new IllegalArgumentException("unsupported argType " + a.type);
    return (TYPES.containsKey(base) ? TYPES.get(base)[0] : base) + (array ? "[]" : "");
  }

  static String suffix(Arg a) {
    boolean array = a.type.endsWith("[]");
    String[] t = TYPES.get(array ? a.type.substring(0, a.type.length() - 2) : a.type);
    return t == null ? "" : t[1] + (array ? "Array" : "");
  }

  static String put(Arg a, String value) {
    String s = suffix(a), key = quote(a.name);
    return s.isEmpty() ? "put(bundle, " + key + ", " + value + ");" : "bundle.put" + s + "(" + key + ", " + value + ");";
  }

  static String get(Arg a) {
    String s = suffix(a), key = quote(a.name);
    return s.isEmpty() ? "(" + javaType(a) + ") bundle.get(" + key + ")" : "bundle.get" + s + "(" + key + ")";
  }

  /** android:defaultValue as a Java expression. */
  static String literal(Arg a) {
    String v = a.defaultValue;
    if (v.equals("@null")) return "null";
    return switch (a.type) {
      case "string" -> quote(v);
      case "long" -> v.replaceFirst("[lL]$", "") + "L";
      case "float" -> v.replaceFirst("[fF]$", "") + "F";
      case "integer", "reference" -> v.startsWith("@") ? "R." + v.replaceFirst("^@\\+?", "").replace('/', '.') : v;
      case "boolean" -> v;
      default -> a.type + "." + v;                   // an enum constant
    };
  }

  static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }

  /** some_id -> someId (capitalized: SomeId), as Safe Args names methods, getters and graph classes. */
  static String camel(String s, boolean cap) {
    StringBuilder b = new StringBuilder();
    for (String part : s.split("[^A-Za-z0-9]+"))
      if (!part.isEmpty()) b.append(b.length() == 0 && !cap ? Character.toLowerCase(part.charAt(0))
          : Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    return b.toString();
  }

  /** The destination's arguments, each replaced by the action's own of that name, then the action's others. */
  static List<Arg> actionArgs(Action a) {
    Dest to = byId.get(a.destination);
    List<Arg> args = new ArrayList<>();
    for (Arg d : to == null ? List.<Arg>of() : to.args)
      args.add(a.args.stream().filter(x -> x.name.equals(d.name)).findFirst().orElse(d));
    for (Arg x : a.args) if (!args.contains(x)) args.add(x);
    return args;
  }

  /** The method for an action, and one more for each trailing argument with a default left off. */
  static String method(Action a) {
    String name = camel(a.id, false), rid = "R.id." + a.id;
    List<Arg> args = actionArgs(a);
    if (args.isEmpty()) return "\n  public static NavDirections " + name + "() {\n    return new ActionOnlyNavDirections(" + rid + ");\n  }\n";
    StringBuilder b = new StringBuilder("\n  public static NavDirections " + name + "(");
    StringJoiner params = new StringJoiner(", ");
    for (Arg x : args) params.add(javaType(x) + " " + camel(x.name, false));
    b.append(params).append(") {\n    Bundle bundle = new Bundle();\n");
    for (Arg x : args) b.append("    ").append(put(x, camel(x.name, false))).append('\n');
    b.append("    return new Directions(").append(rid).append(", bundle);\n  }\n");
    for (int n = args.size() - 1; n >= 0 && args.get(n).defaultValue != null; n--) {
      StringJoiner ps = new StringJoiner(", "), call = new StringJoiner(", ");
      for (int i = 0; i < args.size(); i++) {
        if (i < n) ps.add(javaType(args.get(i)) + " " + camel(args.get(i).name, false));
        call.add(i < n ? camel(args.get(i).name, false) : literal(args.get(i)));
      }
      b.append("\n  public static NavDirections ").append(name).append('(').append(ps).append(") {\n    return ")
          .append(name).append('(').append(call).append(");\n  }\n");
    }
    return b.toString();
  }

  static String pkg(String cls) { return cls.contains(".") ? cls.substring(0, cls.lastIndexOf('.')) : ""; }
  static String simple(String cls) { return cls.substring(cls.lastIndexOf('.') + 1); }

  /** Package line and the imports the class body uses. */
  static String header(String cls, String body) {
    StringBuilder b = new StringBuilder(pkg(cls).isEmpty() ? "" : "package " + pkg(cls) + ";\n\n");
    for (String i : List.of("android.os.Bundle", "android.os.Parcelable", "androidx.navigation.ActionOnlyNavDirections",
        "androidx.navigation.NavArgs", "androidx.navigation.NavDirections", "java.io.Serializable", APP + ".R"))
      if (body.matches("(?s).*\\b" + simple(i) + "\\b.*")) b.append("import ").append(i).append(";\n");
    return b.append('\n').toString();
  }

  static final String PUT_HELPER = "\n  private static void put(Bundle bundle, String key, Object value) {\n"
      + "    if (value == null || value instanceof Parcelable) bundle.putParcelable(key, (Parcelable) value);\n"
      + "    else bundle.putSerializable(key, (Serializable) value);\n  }\n";

  static String directionsClass(String cls, Map<String, String> methods) {
    String name = simple(cls), body = String.join("", methods.values());
    StringBuilder b = new StringBuilder("/** Navigation actions from ").append(name.replaceFirst("Directions$", ""))
        .append(" (generated by build/NavArgsGenerator.java). */\npublic final class ").append(name).append(" {\n  private ")
        .append(name).append("() {}\n").append(body);
    if (body.contains(" put(bundle,")) b.append(PUT_HELPER);
    if (body.contains("new Directions(")) b.append("\n  private static final class Directions implements NavDirections {\n")
        .append("    private final int actionId;\n    private final Bundle arguments;\n\n    Directions(int actionId, Bundle arguments) {\n")
        .append("      this.actionId = actionId;\n      this.arguments = arguments;\n    }\n\n")
        .append("    @Override public int getActionId() {\n      return actionId;\n    }\n\n")
        .append("    @Override public Bundle getArguments() {\n      return arguments;\n    }\n  }\n");
    b.append("}\n");
    return header(cls, b.toString()) + b;
  }

  static String argsClass(String cls, Dest d) {
    String name = simple(cls);
    StringBuilder b = new StringBuilder("/** Navigation arguments of ").append(name.replaceFirst("Args$", ""))
        .append(" (generated by build/NavArgsGenerator.java). */\npublic final class ").append(name).append(" implements NavArgs {\n");
    StringJoiner params = new StringJoiner(", "), from = new StringJoiner(",\n        ");
    boolean custom = false, required = false;
    for (Arg a : d.args) {
      b.append("  private final ").append(javaType(a)).append(' ').append(camel(a.name, false)).append(";\n");
      params.add(javaType(a) + " " + camel(a.name, false));
      custom |= suffix(a).isEmpty();
      required |= a.defaultValue == null;
      from.add(a.defaultValue == null ? get(a).replace("bundle.get", "has(bundle, " + quote(a.name) + ").get")
          : "bundle.containsKey(" + quote(a.name) + ") ? " + get(a) + " : " + literal(a));
    }
    b.append("\n  public ").append(name).append('(').append(params).append(") {\n");
    for (Arg a : d.args) b.append("    this.").append(camel(a.name, false)).append(" = ").append(camel(a.name, false)).append(";\n");
    b.append("  }\n");
    for (Arg a : d.args) b.append("\n  public ").append(javaType(a)).append(" get").append(camel(a.name, true))
        .append("() {\n    return ").append(camel(a.name, false)).append(";\n  }\n");
    b.append("\n  public static ").append(name).append(" fromBundle(Bundle bundle) {\n    bundle.setClassLoader(").append(name)
        .append(".class.getClassLoader());\n    return new ").append(name).append("(\n        ").append(from).append(");\n  }\n");
    b.append("\n  public Bundle toBundle() {\n    Bundle bundle = new Bundle();\n");
    for (Arg a : d.args) b.append("    ").append(put(a, camel(a.name, false))).append('\n');
    b.append("    return bundle;\n  }\n");
    if (required) b.append("\n  private static Bundle has(Bundle bundle, String key) {\n    if (!bundle.containsKey(key)) {\n")
        .append("      throw new IllegalArgumentException(\"Required argument \\\"\" + key + \"\\\" is missing and does not have an android:defaultValue\");\n")
        .append("    }\n    return bundle;\n  }\n");
    if (custom) b.append(PUT_HELPER);
    b.append("}\n");
    return header(cls, b.toString()) + b;
  }

  static void write(Path out, String cls, String code) throws Exception {
    Path p = out.resolve(cls.replace('.', '/') + ".java");
    Files.createDirectories(p.getParent());
    Files.writeString(p, code);
  }
}
