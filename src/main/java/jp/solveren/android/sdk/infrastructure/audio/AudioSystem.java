/*
 * Central static factory for app media players and sound pools, and the one-way switch onto the
 * application mixer. Until switchMixer runs, factories return switchable objects and keep them in
 * lists; switchMixer sets a flag, moves each listed object onto the mixer and empties the lists,
 * after which factories build mixer-bound objects directly. The mixer exists only from API 16 on;
 * below that, mixer-dependent calls do nothing, return null or report the mixer as unavailable.
 * The media player and sound pool factories, release and switchMixer synchronize on the class; the
 * flags and other calls do not.
 */
package jp.solveren.android.sdk.infrastructure.audio;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.bindings.android.NicoAudioRecorder;
import jp.solveren.android.sdk.bindings.android.NicoMediaPlayer;
import jp.solveren.android.sdk.bindings.android.NicoMediaPlayerItf;
import jp.solveren.android.sdk.bindings.android.NicoSoundPool;
import jp.solveren.android.sdk.bindings.android.NicoSoundPoolItf;
import jp.solveren.android.sdk.bindings.android.SwitchableNicoMediaPlayer;
import jp.solveren.android.sdk.bindings.android.SwitchableNicoSoundPool;
import jp.solveren.android.sdk.bindings.unity.AudioListenerClient;
import jp.solveren.android.sdk.bindings.unity.FMODAudioClient;
import jp.solveren.android.sdk.domain.audio.recorder.AudioRecorderException;
import jp.solveren.android.sdk.domain.mixer.AudioMixerReceiver;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.infrastructure.audio.decode.AudioDecodeBitExtender;
import jp.solveren.android.sdk.infrastructure.audio.mixer.ApplicationAudioMixer;
import jp.solveren.android.sdk.infrastructure.audio.mixer.NativeAudioMixer;

public class AudioSystem {

    private static final String TAG = AudioSystem.class.getSimpleName();

    /**
     * Holds only objects created before the switch; they leave through release or when switchMixer
     * empties the list.
     */
    private static final List<SwitchableNicoMediaPlayer> mediaPlayers = new ArrayList<>();
    private static final List<SwitchableNicoSoundPool> soundPools = new ArrayList<>();

    /**
     * One-way: set by switchMixer and never cleared in this class.
     */
    private static boolean mixerSwitched = false;
    private static boolean audio8bitOnly = false;

    /**
     * Created lazily once and shared by every player that gets one.
     */
    private static AudioDecodeBitExtender audioDecodeBitExtender = null;
    /**
     * Decided once at class load; JELLY_BEAN is API level 16.
     */
    private static final ApplicationAudioMixer applicationMixer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new ApplicationAudioMixer(new NativeAudioMixer()) : null;

    public synchronized static void release(SwitchableNicoSoundPool pool) {
        Logger.i(TAG, "release pool soundPools.size=" + soundPools.size());
        // After the switch the lists are empty, so releasing a moved object removes nothing.
        soundPools.remove(pool);
    }

    public synchronized static void release(SwitchableNicoMediaPlayer player) {
        Logger.i(TAG, "release player mediaPlayers.size=" + mediaPlayers.size());
        mediaPlayers.remove(player);
    }

    public static void onEnterBackground() {
        if (applicationMixer != null) {
            applicationMixer.onEnterBackground();
        }
    }

    public static void onEnterForeground() {
        if (applicationMixer != null) {
            applicationMixer.onEnterForeground();
        }
    }

    public static boolean isMicrophoneSupported(Context context) {
        if (applicationMixer == null) {
            return false;
        }

        boolean supported = false;
        try {
            NicoAudioRecorder audioRecorder = createNicoAudioRecorder(context);
            boolean initialized = audioRecorder != null && audioRecorder.isRecorderStateInitialized();
            // The recorder is only a probe and is released right after reading its state.
            audioRecorder.release();
            supported = initialized;
        } catch (AudioRecorderException e) {
            // 録音機を作れない場合はマイク非対応として扱う
        }
        return supported;
    }

    public static void setAudioMixerReceiver(AudioMixerReceiver receiver) {
        if (applicationMixer != null) {
            applicationMixer.setReceiver(receiver);
        }
    }

    public static void setApplicationVolume(float volume) {
        if (applicationMixer != null) {
            applicationMixer.setVolume(volume);
        }
    }

    public static int getApplicationMixerState() {
        if (applicationMixer == null) {
            return MixerState.UNAVAILABLE;
        } else {
            // Yields 1 for enabled, 2 for disabled and 3 when the device has no mixer.
            return applicationMixer.isEnabled() ? MixerState.ENABLED : MixerState.DISABLED;
        }
    }

    public static AudioListenerClient createAudioListenerClient() {
        // Null below API 16, so callers must check before use.
        return applicationMixer == null ? null : new AudioListenerClient(applicationMixer);
    }

    public static FMODAudioClient createFMODAudioClient() {
        return applicationMixer == null ? null : new FMODAudioClient(applicationMixer);
    }

    public static NicoAudioRecorder createNicoAudioRecorder(Context context) throws AudioRecorderException {
        return applicationMixer == null ? null : new NicoAudioRecorder(context, applicationMixer);
    }

    public synchronized static NicoMediaPlayerItf createNicoMediaPlayer(Context context) {
        NicoMediaPlayerItf player = null;
        // Before the switch the player can't use the mixer yet, so it is tracked for switchMixer;
        // after the switch with no mixer the method returns null.
        if (!mixerSwitched) {
            player = new SwitchableNicoMediaPlayer(context);
            mediaPlayers.add((SwitchableNicoMediaPlayer) player);
        } else if (applicationMixer != null) {
            if (audioDecodeBitExtender == null) {
                audioDecodeBitExtender = new AudioDecodeBitExtender(context);
            }
            // The extender goes to the player only when 8-bit audio is requested and isAvailable
            // reports true; otherwise the player gets null.
            if (audio8bitOnly && audioDecodeBitExtender.isAvailable()) {
                player = new NicoMediaPlayer(context, applicationMixer, audioDecodeBitExtender);
            } else {
                player = new NicoMediaPlayer(context, applicationMixer, null);
            }
        }
        return player;
    }

    public synchronized static NicoSoundPoolItf createNicoSoundPool(Context context, int numStreams) {
        NicoSoundPoolItf pool = null;
        if (!mixerSwitched) {
            pool = new SwitchableNicoSoundPool(context, numStreams);
            soundPools.add((SwitchableNicoSoundPool) pool);
        } else if (applicationMixer == null) {
            return null;
        } else {
            pool = new NicoSoundPool(context, numStreams, applicationMixer);
        }
        return pool;
    }

    public synchronized static void switchMixer(Context applicationContext) {
        if (!mixerSwitched) {
            // Set first, so a second call does nothing and factories called later skip the
            // tracking path.
            mixerSwitched = true;

            for (SwitchableNicoMediaPlayer player : mediaPlayers) {
                // Players moved here get the extender only if audio8bitOnly is set at switch time;
                // a later change of the flag doesn't reach them.
                if (audio8bitOnly) {
                    if (audioDecodeBitExtender == null) {
                        audioDecodeBitExtender = new AudioDecodeBitExtender(applicationContext);
                    }
                    player.setAudioDecodeBitExtender(audioDecodeBitExtender);
                }
                player.switchMixer(applicationMixer);
            }
            // Clearing drops the references so moved objects are not switched again and later
            // release calls find nothing.
            mediaPlayers.clear();

            for (SwitchableNicoSoundPool pool : soundPools) {
                pool.switchMixer(applicationMixer);
            }
            soundPools.clear();

            Logger.i(TAG, "AudioEngine switched to ours");
        }
    }

    public static boolean isAudio8bitOnly() {
        return audio8bitOnly;
    }

    public static void setAudio8bitOnly(boolean audio8bitOnly) {
        AudioSystem.audio8bitOnly = audio8bitOnly;
    }

    public static final class MixerState {
        public static final int ENABLED = 1;
        public static final int DISABLED = 2;
        public static final int UNAVAILABLE = 3;
        private static final int[] VALUES = {ENABLED, DISABLED, UNAVAILABLE};

        public static int[] values() {
            // A clone, so callers can't change the shared array.
            return VALUES.clone();
        }

        protected MixerState() {
        }
    }
}
