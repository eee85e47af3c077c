package com.braravio.windmeter.sensor_sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;

import com.braravio.windmeter.App;
import com.braravio.windmeter.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;

/**
 * An interactor for sensor data. Makes sense of the incoming sensor data
 * and decides when to call the callback to tell the layer above us
 * that we have sample.
 */
public class AnemometerInterface implements IReadingListener {
    private static final boolean isDebugMode = false;

    private int mBufferElements2Rec;   // minimum recording buffer size in bytes
    private AudioRecord mAudioRecorder;
    /**
     * Resolved when the class loads, so App.getInstance() must already work by then. Used as the
     * folder name for the debug file.
     */
    private static String APP_NAME = App.getInstance().getString(R.string.app_name);
    private volatile boolean mIsRecording;
    private Thread mRecordingThread = null;

    private static AnemometerInterface mInstance;
    private WFSensor mSensor;

    private int sampleCount; // used to track the samples so we detect when we have a lull
    private ShortBuffer mDataBuffer; // collects samples
    private int mBufferCapacity; // this is how much buffer we should have to determine lack of samples or lulls.
    private int mSampleRate;

    // Low pass filter coefficients
    private static double omega = 2.2796137168905526;
    /**
     * Gain is 1/(2 - 2cos(omega)), so a constant input c comes out of lowPass as c. The zeros of
     * the filter sit at omega radians per sample.
     */
    private static double filterGain = 1.0 / (2.0 - Math.cos(omega) * 2.0);
    private static double filterCoefficient = 2.0 * Math.cos(omega);

    private double gMax = 0.0;
    private double gMin = 100000.0;

    /**
     * The result is in bytes. The recording thread reads half that many shorts per pass.
     */
    public AnemometerInterface() {
        // minimum buffer size for mono 16-bit recording at 44.1 kHz
        mBufferElements2Rec = AudioRecord.getMinBufferSize(SensorConfigData.DEFAULT_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    private void initialize() {
        Log.d("values", "w=" + omega + " a=" + filterGain + " b=" + filterCoefficient);
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    /**
     * Must run before the first renderGoertzelCallback, which uses mDataBuffer. 44100 samples is
     * one second at 44.1 kHz.
     */
    public void setup() {
        sampleCount = SensorConfigData.DEFAULT_SAMPLE_RATE;
        mBufferCapacity = sampleCount;

        // storage for the sensor samples
        mDataBuffer = ShortBuffer.allocate(sampleCount);
    }

    /**
     * The sensor is stored before recording starts, so the thread's first callback can reach it.
     */
    public void startListening(WFSensor sensor) {
        mSensor = sensor;
        startRecording();
    }

    /**
     * Recording stops before the sensor is cleared. A pass still in progress is covered by the
     * null check in renderGoertzelCallback.
     */
    public void stopListening() {
        stopRecording();
        mSensor = null;
    }

    /** @code
     *   Activates a real time recording/listener object. We'll use AudioRecord and place
     *   the data in a thread.
     *
     */
    private void startRealtimeListener() {
        // The internal buffer is 20 times the minimum size, giving the blocking reader slack.
        mAudioRecorder = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC,
                mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mBufferElements2Rec * 20);
        try {
            // Throws IllegalStateException if the recorder failed to initialise. The catch reports
            // this through mSensor, so mSensor must be set.
            mAudioRecorder.startRecording();
            mRecordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // NOTE: mBufferElements2Rec is bytes, but buffer reads shorts (2 bytes)
                    short sData[] = new short[mBufferElements2Rec / 2];
                    // stopRecording may clear the field while a pass runs; a released recorder
                    // reads nothing.
                    AudioRecord recorder = mAudioRecorder;

                    while (mIsRecording) {
                        // this will be blocking so we put it on a thread
                        recorder.read(sData, 0, mBufferElements2Rec / 2); // read

                        // Analysis must run before writeToFile, because shortToByte zeroes sData.
                        // The sensor callback runs on this thread, not the UI thread.
                        renderGoertzelCallback(sData);

                        // debug
                        writeToFile(sData);
                    }
                }
            }, "AudioRecorder Thread");
            mRecordingThread.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mSensor.onError("Can't initialize AudioRecorder. Please try again");
        }
    }

    /** @code Used for debugging to write pcm data into a file. We'll analyze this
     *  later on.
     */
    public void writeToFile(short[] sData) {
        byte bData[] = null;
        try {
            bData = shortToByte(sData);
            // Nothing is written unless startReading opened a stream. mBufferElements2Rec bytes is
            // the whole of bData for the array size the recording thread uses.
            if (audioFileStream != null) audioFileStream.write(bData, 0, mBufferElements2Rec);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** @code
     *   Helper method. Reads samples as shorts and packs it into
     *   bytes.
     */
    private byte[] shortToByte(short[] sData) {
        // Side effect: every element of sData is set to 0 after it is packed.
        int shortArrSize = sData.length;
        byte[] bytes = new byte[shortArrSize * 2];

        for (int i = 0; i < shortArrSize; i++) {
            // Little-endian, low byte first: 0x1234 becomes 0x34 then 0x12.
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bytes;

    }

    private File debugFile0, debugFile1;
    private FileOutputStream audioFileStream;
    private File audioFile;

    /** @code
     *   Checks to see if we can read and write to our external storage. Though
     *   not really required we will write to it some information that we can
     *   later on process after processing.
     */
    private boolean isExternalStorageAvailable() {
        // Also true for a read-only mount, so anything that creates files must check
        // isExternalStorageWritable too.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /** @code
     *   Checks to see that we can write to our external storage. This will require writing
     *   using the manifest structure.
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /** @code
     *   Retrieves the application external directory for our storage
     *   and pcm data.
     */
    private File getAppExternalDir() {
        // Returns null when storage is unmounted, read-only with no folder, or mkdir fails.
        if (isExternalStorageAvailable()) {

            File directory = Environment.getExternalStorageDirectory();
            File appFolder = new File(directory, APP_NAME);
            if (!appFolder.exists()) {
                if (isExternalStorageWritable()) {
                    boolean result = appFolder.mkdir();
                    if (result) return appFolder;
                }
            } else {
                return appFolder;
            }

        }
        // something bad happened
        return null;
    }

    /** @code
     *   Starts reading the samples of data that we will want to send to the file
     *   for debugging purposes.
     */
    @Override
    public void startReading(){
        // If appFolder is null, java.io.File treats "debug.pcm" as a bare relative path.
        File appFolder = getAppExternalDir();
        audioFile = new File(appFolder, "debug.pcm");
        if (audioFile.exists()) audioFile.delete();
        try {
            // On failure audioFileStream keeps its previous value, which is null after
            // stopReading, and writeToFile then skips writing.
            audioFileStream = new FileOutputStream(audioFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** @code
     *  Stops writing to the file used for debugging purposes. Make sure you
     *  pull the file in debug mode otherwise you may not have much data.
     */
    @Override
    public void stopReading(){
        // clean up file
        if (audioFileStream == null)
            return; // nothing to clean up here
        try {
            audioFileStream.flush();
            audioFileStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Nulling the stream makes writeToFile skip and makes a second stopReading a no-op.
        audioFileStream = null;
        audioFile = null;
    }

    public void startRecording() {
        // Guards against creating a second recorder and thread.
        if (mIsRecording) {
            Log.w("WFSensor", "already started recording");
            return;
        } else {
            // Set before the thread starts, so that its loop sees it, and kept even when
            // startRealtimeListener catches a start failure, so stopRecording still runs its cleanup.
            mIsRecording = true;
            // determine what you are going to read from and how
            startRealtimeListener();
        }
    }

    public void stopRecording() {

        if (!mIsRecording)
            return;

        // The thread is not joined. It ends the next time its loop sees mIsRecording false.
        mIsRecording = false;
        if (mAudioRecorder != null) {
            try {
                mAudioRecorder.stop();
            } catch (IllegalStateException e) {
                // A recorder that failed to initialise has nothing to stop; it is still released.
                e.printStackTrace();
            }
            mAudioRecorder.release();
            mAudioRecorder = null;
            mRecordingThread = null;
        }

    }

    /** @code
     *   Converts each short sample to a double scaled as 32767 divided by the sample.
     */
    private static double[] convertShortToDouble(short[] data) {
        double[] dData = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            dData[i] = data[i];
            dData[i] = 1.0/dData[i] * 32767.0;
        }
        return dData;
    }


    /** @code
     *   Perform low pass filter. We already have filter coefficients calculated.
     */
    protected double[] lowPass(double[] input, double[] output) {

        // output must be at least input.length long. The same array is returned.
        for (int index = 0; index < input.length; index++) {

            // The first two samples are copied unfiltered because the filter needs the two
            // previous inputs.
            if (index < 2) {
                output[index] = input[index];
            } else {
                output[index] = filterGain * (
                        (input[index]) - (filterCoefficient) * (input[index - 1])
                                + (input[index - 2])
                );
            }
        }

        return output;
    }


    /** @code
     *  Rendering goertzel should do this:
     *
     * 1. Check the peak values over the last second and set the threshold.
     * 2. Increment number of zero crossings by one for each velocity crossing that is greater than
     *  the threshold. In other words, do not count bounces and motion change if it is below the threshold.
     * 3. Compute the frequency as half the number of crossings times the sample rate divided by
     *  the number of samples between the first and the last crossing.
     */
    public void renderGoertzelCallback( short [] data){
        int offset = 0;
        // Samples are gathered into mDataBuffer until one full second (44100) is ready, then
        // analysed. data.length must not exceed the buffer capacity.
        int currentSamples = mDataBuffer.remaining();

        // Uses > rather than >=, so a chunk that exactly fills the buffer triggers analysis and
        // leaves nothing over.
        if (currentSamples > data.length) {
            //copy directly because we're under capacity
            mDataBuffer.put(data);
        } else {
            // copy what we can and reset data
            offset = mDataBuffer.remaining();
            mDataBuffer.put(data, 0, offset);

            double[] dData = new double[mDataBuffer.array().length];

            for(int i=0;i<mDataBuffer.array().length ;i++){
                dData[i] = mDataBuffer.array()[i];
            }
            double [] filteredData = new double[mDataBuffer.array().length]; // filtered data out

            // filter data with low pass
            filteredData = lowPass(dData, filteredData);

            // The threshold is 0.8 of the running peak, so early samples are judged against a
            // smaller peak than later ones.
            double smax = 0.0;
            double sensibility = 0.8;
            boolean state;

            int st_start = -1;
            int en_end = 0;
            int counter = 0;
            state = false;

            // A rising edge is counted when the signal passes 0.8*smax after being low. A falling
            // edge is counted when it drops below zero after being high. The gap between the two
            // levels ignores small bounces. The last sample is never examined.
            for (int i=0; i<filteredData.length-1; i++) {
                //search max signal point
                if (filteredData[i] > smax) {
                    smax = filteredData[i];
                }
                //state machine to detect rising and falling signal
                if (filteredData[i] > smax * sensibility) {
                    if (state==false) {
                        if(st_start==-1) {
                            st_start=i;
                        }
                        //rising signal
                        counter++;
                        en_end=i;
                    }
                    state = true;
                } else if (filteredData[i]<0) {
                    if (state==true) {
                        if (st_start==-1) {
                            st_start=i;
                        }

                        //falling signal
                        counter++;
                        en_end=i;
                    }
                    state = false;
                }
            }

            // Number of samples between the first and last counted edge.
            int period = en_end - st_start;
            double frequency;
            // Fewer than 3 edges means no reliable period, so the speed is reported as 0.
            if (counter < 3) {
                frequency = 0d;
            } else {

                // Each cycle has two edges, so an odd count is trimmed to whole cycles. Example:
                // 21 edges becomes 10 cycles; over a period of 22050 samples that gives 10 * 44100
                // / 22050 = 20.
                if (counter % 2 != 0) counter -= 1;
                frequency = ((counter / 2) * ((double) SensorConfigData.DEFAULT_SAMPLE_RATE / period));
            }
            // Results above 4000 are reported as 0.
            double reportedFrequency = frequency > 4000d ? 0d : frequency;
            Log.d("zeros", counter+"|"+reportedFrequency);

            // The unconsumed tail of this chunk starts the next second's buffer, so no samples are
            // dropped.
            mDataBuffer.clear();
            mDataBuffer.put(data, offset, data.length - offset);
            // mSensor can be cleared by stopListening while this thread is still running.
            if (mSensor != null) {
                mSensor.openClosedChangedWithValue(reportedFrequency);
            }

        }
    }

    private double zeroCrossingsPerSecond(double[] data) {
        int zeroCrossCount = 0;

        for (int index = 0; index < data.length - 1; index++) {
            if (data[index] >= 0.0d && data[index+1] < 0.0d ) zeroCrossCount ++;
            else if (data[index] < 0.0d && data[index+1] >= 0.0d) zeroCrossCount ++;
        }

        // now return amount of crossings per second
        return zeroCrossCount;
    }

    /** @code
     *   Goertzel algorithm to detect which frequency dominates the signal.
     */
    static double goertzel(int numSamples,int TARGET_FREQUENCY,int sampleRate, double[] data, int offset)
    {
        // Processes data[offset - numSamples, offset), so numSamples <= offset <= data.length.
        int    i = 0;
        double d1 = 0.0, d2 = 0.0;
        double y = 0.0;

        // Dividing by numSamples/2 makes a sinusoid of amplitude A at the bin frequency give a
        // magnitude of about A.
        double SCALE = numSamples / 2.0;

        // The target is rounded to the nearest bin. Example: 1000 samples at 44100 Hz with a
        // target of 2000 gives 45.35, so k = 45.
        int k = (int) (0.5 + ((numSamples * (double) TARGET_FREQUENCY) / (double) sampleRate));
        double omega = (2.0 * Math.PI * k) / numSamples;
        double sine = Math.sin(omega);
        double cosine = Math.cos(omega);
        double coeff = 2.0 * cosine;

        for(i=offset-numSamples; i<offset; i++)
        {
            y  = data[i] + (coeff*d1) - d2;
            d2 = d1;
            d1 = y;
        }

        double resultr = (d1 - (d2 * cosine)) / SCALE;
        double resulti = (d2 * sine) / SCALE;

        double magnitude = Math.sqrt(resultr * resultr + resulti * resulti);

        return magnitude;
    }

    /**
     * Created lazily on the first call. initialize only logs the filter constants.
     */
    public static AnemometerInterface getInstance() {
        if (mInstance == null) {
            mInstance = new AnemometerInterface();
            mInstance.initialize();
        }

        return mInstance;
    }
}
