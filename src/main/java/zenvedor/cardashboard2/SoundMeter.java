/*
 * Owns at most one MediaRecorder. startRecorder creates and starts it, soundDb reads its peak
 * amplitude, and stopRecorder releases it, so the calls go start, soundDb any number of times,
 * then stop. After a stop, startRecorder can begin again.
 */
package zenvedor.cardashboard2;

import android.media.MediaRecorder;

/**
 * Measures the loudness at the microphone for the noise dial. The recording itself is thrown
 * away; only the recorder's maximum amplitude is read.
 */
class SoundMeter {

    private MediaRecorder recorder;

    void startRecorder() {
        // A second start while recording is a no-op, so the running recorder is kept.
        if (recorder != null) return;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile("/dev/null");
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone, or no RECORD_AUDIO permission: the dial stays at 0.
            recorder.release();
            recorder = null;
        }
    }

    void stopRecorder() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stop() throws when nothing was recorded yet
        }
        // Releasing and clearing the field lets a later startRecorder build a fresh recorder.
        recorder.release();
        recorder = null;
    }

    /**
     * 20 * log10 of the maximum amplitude since the previous call; 0 while silent or not
     * recording.
     */
    float soundDb() {
        if (recorder == null) return 0f;
        int amplitude = recorder.getMaxAmplitude();
        // Amplitude 1000 gives 60 dB, and 32767 gives about 90.3 dB. Zero is mapped to 0 because
        // log10(0) is negative infinity.
        return amplitude > 0 ? (float) (20 * Math.log10(amplitude)) : 0f;
    }
}
