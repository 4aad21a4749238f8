// Stand-in for Minecraft 1.20.1 Text: a chat component; getString() is its plain text.
package net.minecraft;

import com.mojang.brigadier.Message;

/** Text */
public interface class_2561 extends Message {
    static class_5250 method_43470(String string) { return new class_5250(string); }

    /** Text.Serializer */
    class class_2562 {
        /** The text as JSON, as item display names and lore store it. */
        public static String method_10867(class_2561 text) {
            StringBuilder json = new StringBuilder("{\"text\":\"");
            for (char c : text.getString().toCharArray()) {
                if (c == '"' || c == '\\') json.append('\\');
                json.append(c);
            }
            json.append('"');
            if (text instanceof class_5250 m) {
                if (m.style().italic != null) json.append(",\"italic\":").append(m.style().italic);
                for (class_124 f : m.formatting()) {
                    // Every modifier is written as bold, unlike Minecraft's serializer.
                    json.append(f.modifier ? ",\"bold\":true" : ",\"color\":\"" + f.name() + "\"");
                }
            }
            return json.append('}').toString();
        }
    }
}
