/*
 * Drives the monitor's pixel analyzer through one byte-block register made of 18-byte records, one
 * record per analyzer index. performOperation writes a start or cancel flag and a frame count into
 * every record. Each status or data getter rereads the whole register and decodes only the
 * requested record, so results reflect the latest read. The number of records is fixed once, in
 * the constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.quality.data.PixelAnalyzerData;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;

public class NanaoPixelAnalyzerAccess {

    /**
     * Decoded from the first byte of a record: 0, 1 and 2 map to the first three constants, and
     * any other value maps to UNKNWON.
     */
    public enum Status {
        NORUN_OR_CANCEL,
        RUNNING,
        FINISHED,
        UNKNWON
    }

    private final RegisterIdent pixelAnalyzerIdent
            = RegisterIdent.PIXEL_ANALYSER_CTRL;

    /**
     * Both fields are overwritten by every update call and returned by the getter that triggered
     * it.
     */
    private PixelAnalyzerData pixelAnalyzerData;
    private Status currentStatus;

    private int maxIndex;

    private NanaoLcd nanaoLcd;

    // エラー数は 0〜65535 の間になる
    private final int MAX_ERROR_COUNT = 65535;

    public NanaoPixelAnalyzerAccess(NanaoLcd nanaoLcd)
            throws ResourceException {

        this.nanaoLcd = nanaoLcd;

        initialize();
    }

    public Status getCurrentStatus(int index) throws ResourceException {

        if (isInvalidIndex(index)) {
            throw new ResourceException("The specified index is over max index.");
        }

        update(index);

        return currentStatus;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public PixelAnalyzerData getPixelAnalyzerData(int index)
            throws ResourceException {

        if (isInvalidIndex(index)) {
            throw new ResourceException("The specified index is over max index.");
        }
        update(index);

        return pixelAnalyzerData;
    }

    /**
     * Builds a zero-filled buffer the size of the register and fills each record: byte 0 holds the
     * start flag, bytes 2–3 the frame count and bytes 4–5 0xFFFF. All other bytes, including the
     * error-count area, are written as zero. Counts above 32767 become negative shorts that keep
     * the same low 16 bits.
     */
    public void performOperation(boolean start, int flameCount)
            throws ResourceException {

        // 範囲チェック
        if (flameCount > MAX_ERROR_COUNT) {
            throw new ResourceException("The flameCount is over max value:" + MAX_ERROR_COUNT + ".");
        }

        // レジスタサイズを取得
        int size = getNanaoLcd().getRegister(DefaultByteRegister.class, pixelAnalyzerIdent).getSize();
        byte[] setData = new byte[size];

        for (int index = 0; index < maxIndex; index++) {

            // 実行・キャンセル設定
            setData[index * 18] = (byte)((start)?1:0);

            // キャプチャフレーム数設定
            byte[] flameCountArray
                = Converter.shortToByteArray((short)flameCount, true);
            System.arraycopy(flameCountArray, 0, setData, (index * 18) + 2, flameCountArray.length);

            // 総合エラーマックス値
            byte[] maxErrorCountArray
                = Converter.shortToByteArray((short)0xFFFF, true);
            System.arraycopy(maxErrorCountArray, 0, setData, (index * 18) + 4, maxErrorCountArray.length);
        }

        // レジスタに書き込む
        getNanaoLcd().getRegister(DefaultByteRegister.class, pixelAnalyzerIdent)
                .write(setData);
    }

    /**
     * Record count is size / 18, so a 36-byte register gives 2. When the display mode select
     * register exists and reads anything other than 1, only one record is used.
     */
    private void initialize() throws ResourceException {

        NanaoLcd nanao = getNanaoLcd();

        // レジスタから最大インデックス数を計算
        if (nanao.hasRegister(RegisterIdent.NANAO_DISPLAY_MODE_SELECT)) {

            if (nanao.getNumberRegister(RegisterIdent.NANAO_DISPLAY_MODE_SELECT)
                    .read() == 1) {

                maxIndex = getNanaoLcd().getRegister(pixelAnalyzerIdent).getSize() / 18;
            } else {
                maxIndex = 1;
            }
        } else {
            // NANAO_DISPLAY_MODE_SELECT のレジスタが見つからない場合
            // size / 18
            maxIndex = getNanaoLcd().getRegister(pixelAnalyzerIdent).getSize() / 18;
        }
    }

    private boolean isInvalidIndex(int index) {

        return (index > getMaxIndex() - 1);
    }

    private int getErrorValue(byte[] rawData, int startPos) {

        byte[] dataArray = new byte[2];

        System.arraycopy(rawData, startPos, dataArray, 0, dataArray.length);

        return Converter.intFromByteArray(dataArray, true);

    }

    private NanaoLcd getNanaoLcd() {
        return nanaoLcd;
    }

    /**
     * Reads the register twice: the status comes from the second read and the error counts from
     * the first, so the two are not guaranteed to come from one snapshot.
     */
    private void update(int index) throws ResourceException {

        // エラー数格納領域の呼び出し
        byte[] getValue = getNanaoLcd().getRegister(DefaultByteRegister.class
                , pixelAnalyzerIdent).read();

        // ステータスの取得
        byte[] statusData
                = getNanaoLcd().getRegister(DefaultByteRegister.class, pixelAnalyzerIdent).read();
        switch (statusData[index * 18]) {
            case 0:
                currentStatus = Status.NORUN_OR_CANCEL;
                break;
            case 1:
                currentStatus = Status.RUNNING;
                break;
            case 2:
                currentStatus = Status.FINISHED;
                break;
            default:
                currentStatus = Status.UNKNWON;
        }

        // 各画素のエラー総数の格納
        int offset = index * 18;
        PixelAnalyzerData data = new PixelAnalyzerData();
        data.setEvenRedPixelErrorCount(getErrorValue(getValue, offset + 6));
        data.setEvenGreenPixelErrorCount(getErrorValue(getValue, offset + 8));
        data.setEvenBluePixelErrorCount(getErrorValue(getValue, offset + 10));
        data.setOddRedPixelErrorCount(getErrorValue(getValue, offset + 12));
        data.setOddGreenPixelErrorCount(getErrorValue(getValue, offset + 14));
        data.setOddBluePixelErrorCount(getErrorValue(getValue, offset + 16));

        pixelAnalyzerData = data;

    }
}
