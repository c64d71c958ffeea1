// Stand-in for the translation service that the chat's Translate option asks (not a real
// translation), served by the back-end stand-in (stubs/backend) at the API TRANSLATE: it translates
// a text word by word into the target language with the word list data/chat/words.tsv, keeps the
// words the list lacks, and answers the translation as the app reads it.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateArea implements BackendServer.Area {

    /** The word list's languages (its first row), then its rows of words, a column each. */
    private List<String> languages;
    private final List<String[]> words = new ArrayList<>();

    @Override
    public void register(BackendServer server) {
        for (String line : BackendServer.data("chat/words.tsv").split("\n")) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (languages == null) languages = Arrays.asList(line.split("\t"));
            else words.add(line.split("\t"));
        }
        server.route("/ReengBackendBiz/api/translate", this::translate);
    }

    /** The text (q) in the target language: {"data": {"translations": [{"translatedText": ...}]}}. */
    private BackendServer.Reply translate(BackendServer.Request request) throws Exception {
        int target = languages.indexOf(request.param("target", ""));
        String text = request.param("q");
        if (target < 0 || text == null) return BackendServer.Reply.code(400, "no text or no such language");
        Matcher word = Pattern.compile("\\p{L}+").matcher(text);
        StringBuffer out = new StringBuffer();
        while (word.find()) {
            word.appendReplacement(out, Matcher.quoteReplacement(translate(word.group(), target)));
        }
        word.appendTail(out);
        return BackendServer.Reply.json(new JSONObject().put("data", new JSONObject().put("translations",
                new JSONArray().put(new JSONObject().put("translatedText", out.toString())))));
    }

    /** The word in the target column of the first row that holds it (in any column), capitalised as given. */
    private String translate(String word, int target) {
        for (String[] row : words) {
            for (String known : row) {
                if (known.equalsIgnoreCase(word)) {
                    String to = row[target];
                    return Character.isUpperCase(word.charAt(0)) ? Character.toUpperCase(to.charAt(0)) + to.substring(1) : to;
                }
            }
        }
        return word;
    }
}
