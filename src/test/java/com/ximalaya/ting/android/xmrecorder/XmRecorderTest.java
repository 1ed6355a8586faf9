/*
 * Records a synthetic 440 Hz tone through Robolectric's ShadowAudioRecord into a file, using the
 * XmRecorder singleton, then checks the take's duration, file size, voice features and cutting.
 * recordTone is the shared setup: it installs the tone source, builds mono params, opens the mic,
 * sleeps for the wanted length, stops, and waits until the feature list stops growing. The static
 * isRecording and getRecordTime read recorder-wide state, so tearDown releases the singleton and
 * clears the source after every test.
 */
package com.ximalaya.ting.android.xmrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.xmrecorder.data.VoiceFeature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmRecorderTest {

    /** A microphone that hears a 440 Hz tone, delivered at the pace a real one would. */
    private static final class ToneSource implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Running sample index across reads, so each buffer continues the sine wave where the last
         * one ended, with no phase jump.
         */
        private long n;

        @Override
        public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
            for (int i = 0; i < sizeInShorts; i++, n++) {
                // Amplitude is 8000 of the 32767 full scale. At 44100 Hz one 440 Hz period spans
                // about 100.2 samples.
                audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 44100.0));
            }
            try {
                // Sleeps as long as the samples would last at 44.1 kHz, so recording time tracks
                // wall-clock time. For example, a read of 2048 shorts sleeps 2048*1000/44100 = 46
                // ms, using integer division.
                Thread.sleep(sizeInShorts * 1000L / 44100);
            } catch (InterruptedException ignored) {
            }
            // Reports every requested short as read, whatever isBlocking says.
            return sizeInShorts;
        }
    }

    @After
    public void tearDown() {
        XmRecorder recorder = XmRecorder.getSingleInstance();
        if (recorder != null) {
            // The null check covers a test that never created a recorder.
            recorder.release();
        }
        // Clearing the source keeps one test's ToneSource, with its sample counter, from feeding
        // the next test.
        ShadowAudioRecord.clearSource();
    }

    private XmRecorder recordTone(File out, long millis) throws InterruptedException {
        ShadowAudioRecord.setSource(new ToneSource());
        Context context = RuntimeEnvironment.getApplication();
        XmRecorder.Params params = new XmRecorder.Params(context);
        params.audioFilePath = out.getPath();
        // Robolectric's AudioRecord minimum buffer (22050 bytes at 44.1 kHz) fits no stereo frame; record mono
        params.channelTypeIsStereo = false;
        // Creates the singleton from these params; tearDown releases it after each test.
        XmRecorder recorder = XmRecorder.getSingleInstance(params);
        recorder.doMicOpen();
        assertTrue(XmRecorder.isRecording());
        // The take's length comes from this wall-clock sleep, since ToneSource paces reads in real
        // time.
        Thread.sleep(millis);
        recorder.stopRecord();
        // the mixer thread hands over its last buffers after stopRecord returns: wait until they are in
        int[] last = {-1};
        // The condition holds only when two polls in a row see the same feature count: it compares
        // the previous size with the new one, then stores the new one. The first poll always
        // fails, because -1 is never a size.
        Screens.waitFor(() -> last[0] == (last[0] = recorder.getVoiceFeatureList().size()));
        assertFalse(XmRecorder.isRecording());
        return recorder;
    }

    @Test
    public void recordsTheMicrophoneToTheOutputFile() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec/clip.aac");
        // The range check below allows 1000 to 2500 ms around the 1800 ms sleep, to absorb the
        // time spent starting and stopping.
        XmRecorder recorder = recordTone(out, 1800);

        assertTrue(recorder.isHadRecord());
        float ms = XmRecorder.getRecordTime();
        assertTrue("recorded " + ms + " ms", ms > 1000 && ms < 2500);
        // 16-bit samples, stereo output: 4 bytes per mono input sample
        assertEquals((long) (ms / 1000 * 44100) * 4, out.length(), 4 * 2048);
        List<VoiceFeature> features = recorder.getVoiceFeatureList();
        assertTrue(features.size() > 10);
        // A volume above 1 shows that the last feature heard the tone, not silence.
        assertTrue(features.get(features.size() - 1).getVolume() > 1);
    }

    @Test
    public void cuttingKeepsTheStartOfTheTakeAndRefusesCutsOutsideIt() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec/cut.aac");
        XmRecorder recorder = recordTone(out, 1500);
        float before = XmRecorder.getRecordTime();
        int features = recorder.getVoiceFeatureList().size();

        // Cut positions are fractions of the take. 0.5 keeps half, about 750 of 1500 ms, while 0
        // and 1.5 fall outside the take and give -2.
        assertEquals(-2, recorder.cutCurrentRecord(0f));
        assertEquals(-2, recorder.cutCurrentRecord(1.5f));
        assertTrue(recorder.cutCurrentRecord(0.5f) >= 0);

        // The tolerance is 2048*1000/44100 ≈ 46.4 ms, the length of one 2048-sample buffer.
        assertEquals(before / 2, XmRecorder.getRecordTime(), 2048 * 1000f / 44100);
        // the cut first flushes the mixer's pool, which may add the take's last feature, then keeps the first half
        int kept = recorder.getVoiceFeatureList().size();
        // For example, with 31 features the cut may keep 15 or 16.
        assertTrue("kept " + kept + " of " + features, kept == features / 2 || kept == (features + 1) / 2);
        // After the cut the file must match the kept time to within 4 bytes: 750 ms gives 33075
        // samples, which is 132300 bytes.
        assertEquals((long) (XmRecorder.getRecordTime() / 1000 * 44100) * 4, out.length(), 4);
    }
}
