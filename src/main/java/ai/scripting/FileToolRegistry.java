package ai.scripting;

import com.galnono.android.App;
import com.shiqi.quickjs.JSArray;
import com.shiqi.quickjs.JSArrayBuffer;
import com.shiqi.quickjs.JSBoolean;
import com.shiqi.quickjs.JSContext;
import com.shiqi.quickjs.JSObject;
import com.shiqi.quickjs.JSString;
import com.shiqi.quickjs.JSValue;
import com.shiqi.quickjs.QuickJS;
import com.shiqi.quickjs.TypeAdapter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.files.CacheCleaner;
import app.files.FileOptions;
import app.vfs.BaseFile;

/**
 * Defines the file-system tools exposed to scripts and the adapter that maps BaseFile to a plain
 * JS object.
 */
public abstract class FileToolRegistry {
    /**
     * Only "path" survives a round trip. Reading a JS value rebuilds the file from that property
     * alone and ignores isDir, size and modified.
     */
    private static class FileEntryAdapter extends TypeAdapter {
        @Override
        public BaseFile fromJSValue(JSContext jsContext, JSValue jsValue) {
            if (jsValue == null)
                return null;
            // Expects an object whose "path" property is a string.
            String path = jsValue.cast(JSObject.class).getProperty("path").cast(JSString.class).getString();
            return BaseFile.createInstance(path);
        }

        public JSValue toJsObject(JSContext jsContext, BaseFile file) {
            // A null file becomes JS null and not an empty object.
            if (file == null)
                return jsContext.createJSNull();
            JSObject jsObject = jsContext.createJSObject();
            jsObject.setProperty("path", jsContext.createJSString(file.getAbsolutePath()));
            jsObject.setProperty("isDir", jsContext.createJSBoolean(file.isDir()));
            jsObject.setProperty("size", jsContext.createJSNumber(file.length()));
            // Converts milliseconds to whole seconds by integer division, so 5999 ms becomes 5.
            // This matches the "modified" field documented in GalnonoFile.
            jsObject.setProperty("modified", jsContext.createJSNumber(file.getLastModified() / 1000L));
            return jsObject;
        }

        @Override
        public JSValue toJSValue(JSContext jsContext, Object o) {
            return toJsObject(jsContext, (BaseFile) o);
        }
    }

    /**
     * Declaration text placed in the prompt. Its fields must stay in step with what toJsObject
     * sets.
     */
    static String interfaceDeclaration = "interface GalnonoFile { \n" +
            "   path: string; //full path of the file. \n" +
            "   isDir: boolean;  //if the file is directory. \n" +
            "   size: number;  //size of the file. \n" +
            "   modified: number;  //modified time in seconds that has elapsed since the epoch. \n" +
            "}";

    private static ToolDefinition createListTool() {
        ToolDefinition tool = new ToolDefinition();
        tool.description = "list files in the directory";
        tool.name = "galnonoListFile";
        // Only this tool carries the declaration, so GalnonoFile appears once in the group
        // listing.
        tool.typeDeclaration = interfaceDeclaration;
        tool.docComment = "/** \n" +
                " * list the files in the input directory, return an array of type 'GalnonoFile' object. \n" +
                " */";
        tool.signature = "galnonoListFile: (path: string) => GalnonoFile[];";
        tool.handler = (context, args) -> {
            String path = args[0].cast(JSString.class).getString();
            List<BaseFile> files = BaseFile.createInstance(path).list();
            JSObject jsArray = context.createJSArray();
            // Depends on registerAdapters having registered FileEntryAdapter for BaseFile on the
            // runtime builder.
            TypeAdapter<BaseFile> fileAdapter = context.getQuickJS().getAdapter(BaseFile.class);
            for (int i = 0; i < files.size(); i++) {
                jsArray.setProperty(i, fileAdapter.toJSValue(context, files.get(i)));
            }
            return jsArray;
        };
        return tool;
    }

    private static ToolDefinition createReadTool() {
        ToolDefinition tool = new ToolDefinition();
        tool.description = "read the file content";
        tool.name = "galnonoReadFile";
        tool.typeDeclaration = null;
        tool.docComment = "/** \n" +
                " * read the file content, return an ArrayBuffer object \n" +
                " */";
        tool.signature = "galnonoReadFile: (path: string) => ArrayBuffer;";
        tool.handler = (context, args) -> {
            String path = args[0].cast(JSString.class).getString();
            BaseFile file = BaseFile.createInstance(path);
            // Missing paths, directories and files over 10 MiB (10 * 1024 * 1024 = 10,485,760
            // bytes) all return null, as does a failed read.
            if (!file.exists() || file.isDir() || file.length() > 10 * 1024 * 1024) {
                return context.createJSNull();
            }
            byte[] data = CacheCleaner.readBytes(path);
            if (data == null) {
                return context.createJSNull();
            }
            JSArrayBuffer result = context.createJSArrayBuffer(data);
            JsTaskSession session = JsTaskSession.current();
            session.track(result,false);
            return result;
        };
        return tool;
    }

    private static ToolDefinition createWriteTool() {
        ToolDefinition tool = new ToolDefinition();
        tool.description = "write the content into file";
        tool.name = "galnonoWriteFile";
        tool.typeDeclaration = null;
        tool.docComment = "/** \n" +
                " * write or append the content into the file. \n" +
                " * default 'append' value is true. \n" +
                " */";
        tool.signature = "galnonoWriteFile: (path: string, content: ArrayBuffer, append?: boolean) => void;";
        tool.handler = (context, args) -> {

            String path = args[0].cast(JSString.class).getString();
            JSArrayBuffer jsBuffer = args[1].cast(JSArrayBuffer.class);
            byte[] bytes = jsBuffer.toByteArray();
            // append defaults to true, as the doc comment states, and only a third argument can
            // turn it off.
            boolean append = true;
            if (args.length>2) {
                append  = args[2].cast(JSBoolean.class).getBoolean();
            }
            BaseFile file = BaseFile.createInstance(path);
            FileOptions options = null;
            // When appending to a non-empty file, writing starts at its current length: a file
            // already holding 100 bytes gets offset 100. With append false or an empty file, no
            // options are passed.
            if (file.length() > 0 && append) {
                options = new FileOptions();
                options.put("offset", file.length());
            }
            OutputStream os = file.getOutputStream(options);
            try {
                os.write(bytes);
            } finally {
                os.close();
            }
            return context.createJSUndefined();
        };
        return tool;
    }

    private static ToolDefinition createDeleteTool() {
        ToolDefinition tool = new ToolDefinition();
        tool.description = "delete a file or directory";
        tool.name = "galnonoDeleteFile";
        tool.typeDeclaration = null;
        tool.docComment = "/** \n" +
                " * delete the input file or directory, return boolean result. \n" +
                " */";
        tool.signature = "galnonoDeleteFile: (path: string) => boolean;";
        tool.handler = (context, args) -> {
            String path = args[0].cast(JSString.class).getString();
            List<String> paths = new ArrayList<>();
            // A one-element array lets the callback lambda store the result, since captured locals
            // must be effectively final.
            final boolean[] result = new boolean[1];
            paths.add(path);
            JsTaskSession session = JsTaskSession.current();
            // The wait id is taken before the call starts, so a callback that fires at once still
            // has an id to notify.
            int waitId = session.newWaitId();
            App.instance.deleteFiles(paths, (ok , param) -> {
                result[0] = (Boolean) ok;
                session.notifyWait(waitId);
            });
            // Blocks the script until the callback notifies this id; result[0] is only read after
            // that.
            session.waitFor(waitId);
            return context.createJSBoolean(result[0]);
        };
        return tool;
    }

    private static ToolDefinition createRenameTool() {
        ToolDefinition tool = new ToolDefinition();
        tool.description = "rename a file or directory";
        tool.name = "galnonoRenameFile";
        tool.typeDeclaration = null;
        tool.docComment = "/** \n" +
                " * rename the input file or directory to the newName, return boolean result. \n" +
                " */";
        tool.signature = "galnonoRenameFile: (path: string, newName: string) => boolean;";
        tool.handler = (context, args) -> {
            // Uses the same wait pattern as the delete tool to turn the callback into a return
            // value.
            String path = args[0].cast(JSString.class).getString();
            String newName = args[1].cast(JSString.class).getString();
            List<String> paths = new ArrayList<>();
            final boolean[] result = new boolean[1];
            paths.add(path);
            JsTaskSession session = JsTaskSession.current();
            int waitId = session.newWaitId();
            App.instance.renameFile(path, newName, (ok , param) -> {
                result[0] = (Boolean) ok;
                session.notifyWait(waitId);
            });
            session.waitFor(waitId);
            return context.createJSBoolean(result[0]);
        };
        return tool;
    }

    /**
     * move selects both the tool name and its doc text, so one factory yields the two tools
     * registered separately.
     */
    private static ToolDefinition createCopyMoveTool(boolean move) {
        ToolDefinition tool = new ToolDefinition();
        tool.description = (move? "move":"copy") + " a file or directory to target directory";
        tool.name = move ? "galnonoMoveFile":"galnonoCopyFile";
        tool.typeDeclaration = null;
        tool.docComment = "/** \n" +
                (move?" * move the input file or directory to target directory, return boolean result. \n":" * copy the input file or directory to target directory, return boolean result. \n") +
                " */";
        tool.signature = move ? "galnonoMoveFile: (path: string, targetDir: string) => boolean;" : "galnonoCopyFile: (path: string, targetDir: string) => boolean;";
        tool.handler = (context, args) -> {
            String path = args[0].cast(JSString.class).getString();
            String targetDir = args[1].cast(JSString.class).getString();
            List<String> paths = new ArrayList<>();
            final boolean[] result = new boolean[1];
            paths.add(path);
            JsTaskSession session = JsTaskSession.current();
            int waitId = session.newWaitId();
            App.instance.copyOrMoveFiles(paths, targetDir, move, false, (ok , param) -> {
                result[0] = (Boolean) ok;
                session.notifyWait(waitId);
            });
            session.waitFor(waitId);
            return context.createJSBoolean(result[0]);
        };
        return tool;
    }

    private static ToolDefinition createCreateFileTool() {
        ToolDefinition tool = new ToolDefinition();
        tool.description = "create a file or directory";
        tool.name = "galnonoCreateFile";
        tool.typeDeclaration = null;
        tool.docComment = "/** \n" +
                " * create a file or directory, return boolean result. \n" +
                " */";
        tool.signature = "galnonoCreateFile: (path: string, isDirectory: boolean) => boolean;";
        tool.handler = (context, args) -> {
            String path = args[0].cast(JSString.class).getString();
            // The second argument is required: true creates a directory and false an empty file.
            boolean isDir  = args[1].cast(JSBoolean.class).getBoolean();

            return context.createJSBoolean( isDir ? BaseFile.createInstance(path).mkdir() : BaseFile.createInstance(path).create());
        };
        return tool;
    }

    private static ToolDefinition createCompressTool() {
        ToolDefinition tool = new ToolDefinition();
        tool.description = "compress the input files";
        tool.name = "galnonoCompressFile";
        tool.typeDeclaration = null;
        tool.docComment = "/** \n" +
                " * compress the input files into target file with a optional password, return boolean result. \n" +
                " */";
        tool.signature = "galnonoCompressFile: (files: string[], targetFile: string, password?: string) => boolean;";
        tool.handler = (context, args) -> {
            JSArray files = args[0].cast(JSArray.class);
            String targetFile = args[1].cast(JSString.class).getString();
            String password = null;
            // The password stays null when the third argument is absent.
            if (args.length > 2) {
                password = args[2].cast(JSString.class).getString();
            }
            List<String> filesList = new ArrayList<>();
            // Every array element must be a string path, and the paths keep their order.
            for (int i = 0; i < files.getLength(); i++) {
                filesList.add(files.getProperty(i).cast(JSString.class).getString());
            }
            final boolean[] result = new boolean[1];

            JsTaskSession session = JsTaskSession.current();
            int waitId = session.newWaitId();
            App.instance.compressFiles(targetFile, filesList, password, (ok , param) -> {
                result[0] = (Boolean) ok;
                session.notifyWait(waitId);
            });
            session.waitFor(waitId);
            return context.createJSBoolean(result[0]);
        };
        return tool;
    }

    private static ToolDefinition createDecompressTool() {
        ToolDefinition tool = new ToolDefinition();
        tool.description = "decompress the zip file";
        tool.name = "galnonoDecompressFile";
        tool.typeDeclaration = null;
        tool.docComment = "/** \n" +
                " * decompress the zip file into target directory with a optional password, return boolean result. \n" +
                " */";
        tool.signature = "galnonoDecompressFile: (zipFile: string, targetDirectory: string, password?: string) => boolean;";
        tool.handler = (context, args) -> {
            String zipFile = args[0].cast(JSString.class).getString();
            String targetDirectory = args[1].cast(JSString.class).getString();
            String password = null;
            // The password stays null when the third argument is absent.
            if (args.length > 2) {
                password = args[2].cast(JSString.class).getString();
            }

            final boolean[] result = new boolean[1];

            JsTaskSession session = JsTaskSession.current();
            int waitId = session.newWaitId();
            App.instance.decompressFile(zipFile, targetDirectory, password, null, (ok , param) -> {
                result[0] = (Boolean) ok;
                session.notifyWait(waitId);
            });
            session.waitFor(waitId);
            return context.createJSBoolean(result[0]);
        };
        return tool;
    }

    /**
     * The order here is the order the tools appear in the generated prompts, and the name becomes
     * the group header "## File System:".
     */
    public static void registerFileTools(List<ToolGroup> registry) {
        ToolGroup groupFile = new ToolGroup();
        groupFile.tools.add(createListTool());
        groupFile.tools.add(createDeleteTool());
        groupFile.tools.add(createRenameTool());
        groupFile.tools.add(createCopyMoveTool(true));
        groupFile.tools.add(createCopyMoveTool(false));
        groupFile.tools.add(createCompressTool());
        groupFile.tools.add(createDecompressTool());
        groupFile.tools.add(createCreateFileTool());
        groupFile.tools.add(createReadTool());
        groupFile.tools.add(createWriteTool());

        groupFile.name = "File System";
        registry.add(groupFile);
    }

    /**
     * Must be applied to the builder before the list tool runs, because that tool looks up this
     * adapter.
     */
    public static void registerAdapters(QuickJS.Builder builder) {
        builder.registerTypeAdapter(BaseFile.class, new FileEntryAdapter());
    }
}
