// Stand-in for the host product's core bundle.
package com.miremex.app;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ContainerElement;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.ModelElement;
import com.miremex.objectmodel.elements.StringCodeValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.GraphicalElement;
import com.miremex.objectmodel.elements.references.Reference;
import com.miremex.util.ValueList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a model from text, one item a line; blank lines and lines starting with # are skipped.
 * <pre>
 * KIND NAME         an element; KIND: element, container, graphical or javaclass. Its parent is the
 *                   nearest element line above that is indented less (none: the root).
 * PROPERTY = VALUE  a property of the nearest element line above (PROPERTY: letters, digits, _ .)
 * VALUE:
 * "text"            String (\" and \\ inside)
 * 12 12L 12s 12b    Integer, Long, Short, Byte
 * 1.5 2e3 1.5f      Double, Double, Float
 * true false        Boolean
 * [V, ...]          Object[] record
 * double[1.5, 2]    double[]
 * list[V, ...]      List
 * (V, ...)          value list
 * code 3 "High"     code value and its label; a string code ("EUR") gives a string code value
 * ref PATH          reference (rest of the line): a name, or a path of names from the root such as
 *                   Diagram/Start, of an element in the file
 * </pre>
 * V is any value but a reference. Bad input throws IllegalArgumentException naming the line.
 */
public final class ModelFile {

  private static final Pattern ELEMENT = Pattern.compile("(\\s*)(element|container|graphical|javaclass)\\s+(\\S.*?)\\s*");
  private static final Pattern PROPERTY = Pattern.compile("\\s*([\\w.]+)\\s*=\\s*(.*?)\\s*");
  private static final Pattern TOKEN = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[\\[\\](),]|[^\\s\\[\\](),\"]+)");

  private final WorkspaceContext context = new WorkspaceContext();
  private int lineNumber;
  private final List<String> tokens = new ArrayList<String>();
  private int next;

  private ModelFile() {
  }

  public static WorkspaceContext load(Path file) throws IOException {
    return parse(Files.readString(file));
  }

  public static WorkspaceContext parse(String text) {
    return new ModelFile().read(text.split("\\r?\\n"));
  }

  private WorkspaceContext read(String[] lines) {
    List<Integer> indents = new ArrayList<Integer>();
    List<AbstractModelElement> open = new ArrayList<AbstractModelElement>();
    Map<Reference, Integer> references = new LinkedHashMap<Reference, Integer>();
    for (lineNumber = 1; lineNumber <= lines.length; lineNumber++) {
      String line = lines[lineNumber - 1];
      Matcher m = PROPERTY.matcher(line);
      if (line.isBlank() || line.trim().startsWith("#")) {
        continue;
      } else if (m.matches()) {
        if (open.isEmpty()) {
          throw error("a property before any element");
        }
        Object value;
        if (m.group(2).startsWith("ref ")) {
          value = new Reference(context, m.group(2).substring(4).trim());
          references.put((Reference) value, lineNumber);
        } else {
          value = parseValue(m.group(2));
        }
        open.get(open.size() - 1).setPropertyValue(m.group(1), value);
      } else if ((m = ELEMENT.matcher(line)).matches()) {
        int indent = m.group(1).length();
        while (!indents.isEmpty() && indents.get(indents.size() - 1) >= indent) {
          indents.remove(indents.size() - 1);
          open.remove(open.size() - 1);
        }
        String name = m.group(3);
        AbstractModelElement element = switch (m.group(2)) {
          case "container" -> new ContainerElement(name);
          case "graphical" -> new GraphicalElement(name);
          case "javaclass" -> new JavaClass(name);
          default -> new ModelElement(name);
        };
        if (open.isEmpty()) {
          context.addChild(element);
        } else {
          open.get(open.size() - 1).addChild(element);
        }
        indents.add(indent);
        open.add(element);
      } else {
        throw error("neither an element nor a property: " + line.trim());
      }
    }
    references.forEach((reference, line) -> {
      if (reference.getTarget() == null) {
        lineNumber = line;
        throw error("no element " + reference.getPath());
      }
    });
    return context;
  }

  private Object parseValue(String text) {
    tokens.clear();
    next = 0;
    Matcher m = TOKEN.matcher(text);
    int end = 0;
    while (m.find() && m.start() == end) {
      tokens.add(m.group(1));
      end = m.end();
    }
    if (!text.substring(end).isBlank()) {
      throw error("cannot read " + text.substring(end));
    }
    Object value = value();
    if (next < tokens.size()) {
      throw error("unexpected " + tokens.get(next));
    }
    return value;
  }

  private Object value() {
    String token = take();
    switch (token) {
    case "[":
      return items("]").toArray();
    case "(":
      return new ValueList(items(")").toArray());
    case "list":
      expect("[");
      return items("]");
    case "double":
      expect("[");
      List<Object> items = items("]");
      double[] doubles = new double[items.size()];
      for (int i = 0; i < doubles.length; i++) {
        if (!(items.get(i) instanceof Number)) {
          throw error("not a number in double[]: " + items.get(i));
        }
        doubles[i] = ((Number) items.get(i)).doubleValue();
      }
      return doubles;
    case "code":
      Object code = value();
      String label = next < tokens.size() && tokens.get(next).startsWith("\"") ? (String) value() : null;
      return code instanceof String ? new StringCodeValue((String) code, label) : new CodeValue(code, label);
    case "true":
    case "false":
      return Boolean.valueOf(token);
    }
    if (token.startsWith("\"")) {
      return token.substring(1, token.length() - 1).replaceAll("\\\\(.)", "$1");
    }
    String body = token.substring(0, token.length() - 1);
    try {
      return switch (Character.toUpperCase(token.charAt(token.length() - 1))) {
        case 'L' -> Long.valueOf(body);
        case 'S' -> Short.valueOf(body);
        case 'B' -> Byte.valueOf(body);
        case 'F' -> Float.valueOf(body);
        default -> token.matches("[-+]?\\d+") ? (Object) Integer.valueOf(token) : Double.valueOf(token);
      };
    } catch (NumberFormatException e) {
      throw error("not a value: " + token);
    }
  }

  private List<Object> items(String close) {
    List<Object> items = new ArrayList<Object>();
    if (next < tokens.size() && tokens.get(next).equals(close)) {
      next++;
      return items;
    }
    while (true) {
      items.add(value());
      String token = take();
      if (token.equals(close)) {
        return items;
      } else if (!token.equals(",")) {
        throw error("expected , or " + close + " instead of " + token);
      }
    }
  }

  private String take() {
    if (next >= tokens.size()) {
      throw error("the value ends too early");
    }
    return tokens.get(next++);
  }

  private void expect(String token) {
    if (!take().equals(token)) {
      throw error("expected " + token + " instead of " + tokens.get(next - 1));
    }
  }

  private IllegalArgumentException error(String message) {
    return new IllegalArgumentException("Line " + lineNumber + ": " + message);
  }
}
