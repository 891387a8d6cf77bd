package ai;

import com.alibaba.dashscope.aigc.generation.Generation;
import com.alibaba.dashscope.aigc.generation.GenerationParam;
import com.alibaba.dashscope.aigc.generation.GenerationResult;
import com.alibaba.dashscope.aigc.multimodalconversation.AudioParameters;
import com.alibaba.dashscope.aigc.multimodalconversation.MultiModalConversation;
import com.alibaba.dashscope.aigc.multimodalconversation.MultiModalConversationParam;
import com.alibaba.dashscope.common.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class CloudAiScratchTest {
    @Test
    public void sdk() throws Exception {
        System.setProperty("cloudai.debug", "1");
        standin.cloudai.CloudAiStandIn.start();
        System.out.println("RESOLVE " + java.net.InetAddress.getByName("dashscope.aliyuncs.com"));
        GenerationParam p = GenerationParam.builder().apiKey("k").model("qwen-plus")
                .messages(Collections.singletonList(Message.builder().role("user").content("hello there").build()))
                .resultFormat(GenerationParam.ResultFormat.MESSAGE).build();
        GenerationResult r = new Generation().call(p);
        System.out.println("GEN " + r.getOutput().getChoices().get(0).getMessage().getContent());
        MultiModalConversationParam mp = MultiModalConversationParam.builder().apiKey("k").model("qwen-tts")
                .text("hi you").voice(AudioParameters.Voice.ELIAS).languageType("Chinese").build();
        final int[] n = {0};
        new MultiModalConversation().streamCall(mp).blockingForEach(res -> {
            String d = res.getOutput().getAudio() == null ? null : res.getOutput().getAudio().getData();
            n[0] += d == null ? 0 : d.length();
        });
        System.out.println("TTS b64 chars " + n[0]);
        com.alibaba.dashscope.audio.asr.translation.TranslationRecognizerParam tp =
            com.alibaba.dashscope.audio.asr.translation.TranslationRecognizerParam.builder()
                .model("gummy-realtime-v1").format("pcm").sampleRate(16000).transcriptionEnabled(true)
                .translationEnabled(true).translationLanguages(new String[]{"en"}).apiKey("k").build();
        com.alibaba.dashscope.audio.asr.translation.TranslationRecognizerRealtime rec =
            new com.alibaba.dashscope.audio.asr.translation.TranslationRecognizerRealtime();
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        rec.call(tp, new com.alibaba.dashscope.common.ResultCallback<com.alibaba.dashscope.audio.asr.translation.results.TranslationRecognizerResult>() {
            @Override public void onEvent(com.alibaba.dashscope.audio.asr.translation.results.TranslationRecognizerResult r) {
                System.out.println("ASR " + (r.getTranscriptionResult() == null ? null : r.getTranscriptionResult().getText())
                    + " end=" + (r.getTranscriptionResult() == null ? null : r.getTranscriptionResult().isSentenceEnd())
                    + " tr=" + (r.getTranslationResult() == null ? null : r.getTranslationResult().getTranslation("en").getText()));
            }
            @Override public void onComplete() { System.out.println("ASR complete"); done.countDown(); }
            @Override public void onError(Exception e) { System.out.println("ASR error " + e); done.countDown(); }
        });
        byte[] pcm = new byte[32000 * 2];
        for (int i = 0; i < 16000; i++) { short v = (short) (Math.sin(i * 0.2) * 8000); pcm[2*i] = (byte) v; pcm[2*i+1] = (byte) (v >> 8); }
        for (int off = 0; off < pcm.length; off += 3200) rec.sendAudioFrame(java.nio.ByteBuffer.wrap(java.util.Arrays.copyOfRange(pcm, off, off + 3200)));
        rec.stop();
        done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        final java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
        com.aliyun.tongyi.dashscope.multimodal.MultimodalDialog d = new com.aliyun.tongyi.dashscope.multimodal.MultimodalDialog(
            org.robolectric.RuntimeEnvironment.getApplication(), "", "ws1", "app1", com.aliyun.tongyi.dashscope.multimodal.Constant.DialogMode.DUPLEX);
        com.aliyun.tongyi.dashscope.multimodal.params.MultiModalRequestParam rp = com.aliyun.tongyi.dashscope.multimodal.params.MultiModalRequestParam.Companion.builder().build();
        d.createConversation(rp, (com.aliyun.tongyi.dashscope.multimodal.IDialogCallback) java.lang.reflect.Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{com.aliyun.tongyi.dashscope.multimodal.IDialogCallback.class}, (px, m, a) -> {
                System.out.println("MM " + m.getName() + " " + (a == null ? "" : java.util.Arrays.toString(a).replaceAll("\\[B@\\w+", "bytes")));
                if (m.getName().equals("onRespondingEnded")) ended.countDown();
                return null; }));
        d.start("k", "");
        Thread.sleep(1500);
        for (int i = 0; i < 10; i++) d.sendAudioData(new byte[40]);
        ended.await(10, java.util.concurrent.TimeUnit.SECONDS);
        d.stop();
        Thread.sleep(500);
    }
}
