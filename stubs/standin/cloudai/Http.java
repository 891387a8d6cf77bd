package standin.cloudai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/** The stand-in's HTTP generation APIs (text and multimodal), as JSON or as server-sent events. */
final class Http {
    private static final int TTS_SAMPLE_RATE = 24000;

    private Http() {
    }

    static StandInServer.Resp generation(StandInServer.Req request, JsonObject body) {
        JsonObject input = body.getAsJsonObject("input");
        JsonObject params = body.has("parameters") ? body.getAsJsonObject("parameters") : new JsonObject();
        String user = lastUserText(input);
        String promptTarget = promptTargetLang(input);
        String reply;
        if (params.has("translation_options")) {
            JsonObject t = params.getAsJsonObject("translation_options");
            // The reply is only the user's text with the target code in brackets before it, e.g.
            // "[ja] Hello", where the service returns a translated text.
            reply = CloudAiModels.translate(user, str(t, "source_lang"), str(t, "target_lang"));
        } else if (promptTarget != null) {
            reply = CloudAiModels.translate(user, null, promptTarget);
        } else {
            reply = CloudAiModels.chat(user);
        }
        JsonObject output = new JsonObject();
        output.addProperty("finish_reason", "stop");
        if ("text".equals(str(params, "result_format"))) {
            output.addProperty("text", reply);
        } else {
            output.add("choices", choices(textContent(reply, false)));
        }
        JsonObject result = result(output, user.length(), reply.length());
        // A streaming request gets the whole result as a single event, where the DashScope service
        // sends a run of events while the reply is generated.
        return sse(request) ? events(new JsonObject[]{result}) : CloudAiStandIn.json(200, result);
    }

    static StandInServer.Resp multimodal(StandInServer.Req request, JsonObject body) {
        JsonObject input = body.getAsJsonObject("input");
        String model = str(body, "model");
        if (input.has("text") && (!input.has("messages") || input.getAsJsonArray("messages").size() == 0)) {
            return speech(request, input.get("text").getAsString());
        }
        String text = "";
        byte[] image = null;
        JsonArray messages = input.getAsJsonArray("messages");
        for (JsonElement m : messages) {
            JsonObject msg = m.getAsJsonObject();
            if (!"user".equals(str(msg, "role")) || !msg.get("content").isJsonArray()) {
                continue;
            }
            for (JsonElement p : msg.getAsJsonArray("content")) {
                JsonObject part = p.getAsJsonObject();
                if (part.has("image")) {
                    image = CloudAiModels.decodeDataUrl(part.get("image").getAsString());
                }
                if (part.has("text")) {
                    text = part.get("text").getAsString();
                }
            }
        }
        JsonObject output = new JsonObject();
        output.addProperty("finish_reason", "stop");
        if (model != null && model.startsWith("qwen-image")) {
            if (image == null) {
                return CloudAiStandIn.error(400, "InvalidParameter", "image is required");
            }
            try {
                // Whatever the prompt asks, the image only has its contrast and brightness lifted
                // (strength 0.3), while the qwen-image models work from the prompt.
                String url = CloudAiStandIn.fileUrl(UUID.randomUUID() + ".png",
                        CloudAiModels.editImage(image, "description_edit", 0.3, 1));
                output.add("choices", choices(imageContent(url)));
            } catch (IOException e) {
                return CloudAiStandIn.error(400, "InvalidParameter.DataInspection", e.getMessage());
            }
        } else {
            String reply = image == null ? CloudAiModels.chat(text) : CloudAiModels.describe(image, text);
            output.add("choices", choices(textContent(reply, true)));
        }
        JsonObject result = result(output, text.length(), 0);
        return sse(request) ? events(new JsonObject[]{result}) : CloudAiStandIn.json(200, result);
    }

    /** Speech synthesis: streamed as base64 PCM blocks (SSE), or one WAV file by URL. */
    private static StandInServer.Resp speech(StandInServer.Req request, String text) {
        byte[] pcm = CloudAiModels.synthesise(text, TTS_SAMPLE_RATE);
        if (!sse(request)) {
            JsonObject audio = new JsonObject();
            audio.addProperty("url", CloudAiStandIn.fileUrl(UUID.randomUUID() + ".wav", wav(pcm, TTS_SAMPLE_RATE)));
            audio.addProperty("data", "");
            JsonObject output = new JsonObject();
            output.addProperty("finish_reason", "stop");
            output.add("audio", audio);
            return CloudAiStandIn.json(200, result(output, text.length(), 0));
        }
        int block = TTS_SAMPLE_RATE * 2 / 5;
        int n = (pcm.length + block - 1) / block;
        JsonObject[] events = new JsonObject[n + 1];
        String id = UUID.randomUUID().toString();
        for (int i = 0; i <= n; i++) {
            JsonObject audio = new JsonObject();
            audio.addProperty("id", id);
            if (i < n) {
                byte[] part = java.util.Arrays.copyOfRange(pcm, i * block, Math.min(pcm.length, (i + 1) * block));
                audio.addProperty("data", CloudAiStandIn.base64(part));
            } else {
                audio.addProperty("data", "");
            }
            JsonObject output = new JsonObject();
            output.addProperty("finish_reason", i < n ? "null" : "stop");
            output.add("audio", audio);
            events[i] = result(output, text.length(), 0);
        }
        return events(events);
    }

    private static boolean sse(StandInServer.Req request) {
        String sse = request.header("X-DashScope-SSE");
        String accept = request.header("Accept");
        return "enable".equalsIgnoreCase(sse) || (accept != null && accept.contains("text/event-stream"));
    }

    private static StandInServer.Resp events(JsonObject[] events) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < events.length; i++) {
            sb.append("id:").append(i + 1).append('\n')
                    .append("event:result\n")
                    .append(":HTTP_STATUS/200\n")
                    .append("data:").append(events[i]).append("\n\n");
        }
        return new StandInServer.Resp().header("Content-Type", "text/event-stream;charset=UTF-8").body(sb.toString());
    }

    /**
     * The token counts here are character counts (the input text's length and the reply's length),
     * not the counts of the model's tokenizer that the service reports.
     */
    private static JsonObject result(JsonObject output, int inputTokens, int outputTokens) {
        JsonObject usage = new JsonObject();
        usage.addProperty("input_tokens", inputTokens);
        usage.addProperty("output_tokens", outputTokens);
        usage.addProperty("total_tokens", inputTokens + outputTokens);
        JsonObject o = new JsonObject();
        o.addProperty("request_id", UUID.randomUUID().toString());
        o.add("output", output);
        o.add("usage", usage);
        return o;
    }

    private static JsonArray choices(JsonElement content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.add("content", content);
        JsonObject choice = new JsonObject();
        choice.addProperty("finish_reason", "stop");
        choice.add("message", message);
        JsonArray a = new JsonArray();
        a.add(choice);
        return a;
    }

    private static JsonElement textContent(String text, boolean asParts) {
        if (!asParts) {
            return new com.google.gson.JsonPrimitive(text);
        }
        JsonObject part = new JsonObject();
        part.addProperty("text", text);
        JsonArray a = new JsonArray();
        a.add(part);
        return a;
    }

    private static JsonElement imageContent(String url) {
        JsonObject part = new JsonObject();
        part.addProperty("image", url);
        JsonArray a = new JsonArray();
        a.add(part);
        return a;
    }

    /** The text of the last user message (string content, or the text parts of a content array). */
    static String lastUserText(JsonObject input) {
        if (input == null) {
            return "";
        }
        if (input.has("prompt")) {
            return input.get("prompt").getAsString();
        }
        String text = "";
        if (input.has("messages")) {
            for (JsonElement m : input.getAsJsonArray("messages")) {
                JsonObject msg = m.getAsJsonObject();
                if (!"user".equals(str(msg, "role")) || !msg.has("content")) {
                    continue;
                }
                JsonElement c = msg.get("content");
                if (c.isJsonPrimitive()) {
                    text = c.getAsString();
                } else if (c.isJsonArray()) {
                    StringBuilder sb = new StringBuilder();
                    for (JsonElement p : c.getAsJsonArray()) {
                        if (p.isJsonObject() && p.getAsJsonObject().has("text")) {
                            sb.append(p.getAsJsonObject().get("text").getAsString());
                        }
                    }
                    text = sb.toString();
                }
            }
        }
        return text;
    }

    /**
     * The target language of a translation that the system prompt asks for ("... into Japanese (language code: ja)",
     * "... from 中文 to English"): its code where the prompt names one or the name maps to a locale; null when the
     * prompt asks no translation.
     */
    static String promptTargetLang(JsonObject input) {
        String system = "";
        if (input != null && input.has("messages")) {
            for (JsonElement m : input.getAsJsonArray("messages")) {
                JsonObject msg = m.getAsJsonObject();
                if ("system".equals(str(msg, "role")) && str(msg, "content") != null) {
                    system = str(msg, "content");
                }
            }
        }
        if (!system.toLowerCase(Locale.ROOT).contains("translat")) {
            return null;
        }
        Matcher code = Pattern.compile("language code: *([A-Za-z-]+)").matcher(system);
        if (code.find()) {
            return code.group(1);
        }
        Matcher name = Pattern.compile("\\b(?:into|to) ([^\\s.,(]+)").matcher(system);
        if (!name.find()) {
            return null;
        }
        for (Locale l : Locale.getAvailableLocales()) {
            if (name.group(1).equalsIgnoreCase(l.getDisplayLanguage(Locale.US))
                    || name.group(1).equals(l.getDisplayLanguage(l))) {
                return l.getLanguage();
            }
        }
        return name.group(1);
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    static byte[] wav(byte[] pcm, int sampleRate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int byteRate = sampleRate * 2;
        writeAscii(out, "RIFF");
        writeLe(out, 36 + pcm.length, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, sampleRate, 4);
        writeLe(out, byteRate, 4);
        writeLe(out, 2, 2);
        writeLe(out, 16, 2);
        writeAscii(out, "data");
        writeLe(out, pcm.length, 4);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }

    private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xFF);
        }
    }
}
