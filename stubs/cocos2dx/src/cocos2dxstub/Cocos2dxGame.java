package cocos2dxstub;

import java.io.File;

/**
 * Stand-in for a Cocos2d-x game's native side (stubs/cocos2dx/cocos2dx_stub.c, built by the
 * Maven build into target/native). Loading it binds zallaNor.onCocos2dxTranslationPrepared.
 */
public final class Cocos2dxGame {

    private Cocos2dxGame() {
    }

    public static void load() {
        System.load(new File(System.getProperty("cocos2dx.stub.lib", "target/native/libcocos2dxstub.so")).getAbsolutePath());
    }

    /** -1 before the SDK has called it, then 1 for a loaded pack and 0 for a failure. */
    public static native int lastTranslationPrepared();

    /** How often the SDK has called it. */
    public static native int callCount();
}
