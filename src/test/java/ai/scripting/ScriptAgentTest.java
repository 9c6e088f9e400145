package ai.scripting;

import com.galnono.android.AppSettings;
import com.galnono.android.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import app.filetask.TaskTestSupport;
import standin.chat.ChatStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScriptAgentTest {

    /** The model writes a script that lists a folder and copies its files; trying it copies them. */
    @Test
    public void scriptFromChatListsAndCopiesFiles() throws Exception {
        StartScreen.start(null);
        File src = TaskTestSupport.storage("agent/src"), dst = TaskTestSupport.storage("agent/dst");
        TaskTestSupport.write(src, "a.txt", "alpha");
        Files.write(new File(src, "b.bin").toPath(), new byte[]{0, 1, 2, (byte) 255});
        ChatStandIn chat = new ChatStandIn(0);
        try {
            AppSettings.getInstance().putString("ai_api_url", chat.base() + "/v1/chat/completions");
            FutureTask<String> ask = new FutureTask<>(() -> ScriptAgent.runFunctionTask(ScriptAgent.nextTaskId(),
                    "List the files in " + src + " and copy them to " + dst + "."));
            Thread t = new Thread(ask);
            t.start();
            TaskTestSupport.finish(t);
            String code = ask.get();
            assertTrue(code, code.startsWith("(function") && code.contains("galnonoCopyFile"));
        } finally {
            chat.stop();
        }
        for (String name : new String[]{"a.txt", "b.bin"})
            assertArrayEquals(Files.readAllBytes(new File(src, name).toPath()), Files.readAllBytes(new File(dst, name).toPath()));
    }

    /** A "//" inside a string or template literal is no comment; a trailing comment goes. */
    @Test
    public void commentMarkerInStringSurvives() {
        assertEquals("(function () { return \"http://x\"; })();",
                ScriptAgent.extractFunction("function () { return \"http://x\"; } // done"));
        assertEquals("(() => { return `http://x`; })();",
                ScriptAgent.extractFunction("```js\n// a function that returns a URL\n() => { return `http://x`; }\n```"));
    }

    /** The probe call that the prompt asks for, an arrow whose body is an expression. */
    @Test
    public void arrowWithoutBracesIsCalled() {
        assertEquals("(() => galnonoScreenshot())();", ScriptAgent.extractFunction("() => galnonoScreenshot()"));
    }
}
