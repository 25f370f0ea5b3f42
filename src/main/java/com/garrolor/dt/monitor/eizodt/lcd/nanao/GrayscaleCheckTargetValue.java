package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for the target judgement criteria value.
 */
public class GrayscaleCheckTargetValue
{
    /** Judgement flag. */
    private boolean judgeFlg;
    
    /** Judgement condition. */
    private byte judgeCondition;
    
    /** Target error. */
    private double targetError;
    
    /** JND error. */
    private double jndError;
    
    /**
     * Constructor to set the target judgement criteria value.
     *
     * @param judgeFlg ターゲット設定がONかどうか
     * @param judgeCondition ターゲットとする条件
     * @param targetError 目標誤差
     * @param jndError JND誤差
     */
    public GrayscaleCheckTargetValue( boolean judgeFlg, byte judgeCondition, double targetError, double jndError )
    {
        // Construction goes through the setters so that both paths store values the same way. None
        // of the setters validates its input.
        this.setJudgeFlg( judgeFlg );
        this.setJudgeCondition( judgeCondition );
        this.setTargetError( targetError );
        this.setJndError( jndError );
    }
    
    /**
     * JND error.
     *
     * @return the JND error
     */
    public double getJndError()
    {
        return this.jndError;
    }

    /**
     * Judge condition.
     *
     * @return the judge condition
     */
    public byte getJudgeCondition()
    {
        return this.judgeCondition;
    }

    /**
     * Judge flag.
     *
     * @return the judge flag
     */
    public boolean getJudgeFlg()
    {
        return this.judgeFlg;
    }

    /**
     * Target Error.
     *
     * @return the target error
     */
    public double getTargetError()
    {
        return this.targetError;
    }

    /**
     * Sets the JND error.
     *
     * @param jndError JND error
     */
    public void setJndError( double jndError )
    {
        this.jndError = jndError;
    }

    /**
     * Judge Condition.
     *
     * @param judgeCondition 評価基準
     */
    public void setJudgeCondition( byte judgeCondition )
    {
        this.judgeCondition = judgeCondition;
    }

    /**
     * Sets the judge flag.
     *
     * @param judgeFlg judge flag
     */
    public void setJudgeFlg( boolean judgeFlg )
    {
        this.judgeFlg = judgeFlg;
    }

    /**
     * Sets the target error.
     *
     * @param targetError target error
     */
    public void setTargetError( double targetError )
    {
        this.targetError = targetError;
    }
    
    /**
     * Method to return the target value of the gray scale confirmation
     * to be set to the monitor with data for BIOS Ver2.<br>
     * Each item is written as ID(1byte) + LENGTH(2byte) + value, starting at index 2.
     *
     * @param commandLength 生成するデータの長さ
     * @return target value category data
     */
    public List<byte[]> convertToSetDataForVer2( final int commandLength )
    {
        /*
         * 設定のための配列を生成
         */
        final List<byte[]> categoryDataList = new ArrayList<byte[]>();
        /*
         * データ本体のバイトの開始位置 カテゴリ番号が2byte
         */
        int index = 2;
        // ID+LENGTH
        int MARGIN = 0 + 2 + 1;
        // 指定された長さで配列を生成する
        final byte[] DATA = new byte[ commandLength ];
        // IdentNumberを入れる
        DATA[ index ] = ( byte )0x01;
        // 設定値はbool型のため1byte
        short LENGTH = 1;
        // 長さ領域は2バイト
        byte[] numberByte = new byte[ 2 ];
        // 長さ用コピー
        System.arraycopy( Converter.shortToByteArray( LENGTH, true ), 0, DATA, index + 1, numberByte.length );
        // 実態のコピー
        System.arraycopy( new byte[] { ( byte )( this.judgeFlg ? 1 : 0 ) }, 0, DATA, index
                + MARGIN, LENGTH );
        // 次の位置に移動する
        index += MARGIN + LENGTH;

        // ----------続いてIdentNumberを入れる 判定条件-----------
        // Identnumber
        DATA[ index ] = ( byte )0x02;
        // Item 1 occupies indexes 2 to 5: the ID at 2, its two-byte length at 3–4 and the flag at
        // 5. Item 2 starts at 6 and follows the same layout. Bytes 0–1 are left zero by this
        // method.
        LENGTH = 1;
        // 長さ用コピー
        System.arraycopy( Converter.shortToByteArray( LENGTH, true ), 0, DATA, index + 1, numberByte.length );
        // 実態のコピー
        System.arraycopy( new byte[] { this.judgeCondition }, 0, DATA, index
                + MARGIN, LENGTH );
        // 次の位置に移動する
        index += MARGIN + LENGTH;

        // ----------続いてIdentNumberを入れる 目標値-----------
        // Identnumber
        DATA[ index ] = ( byte )0x03;
        // 整数で入れる
        LENGTH = 4;
        // 長さ用コピー
        System.arraycopy( Converter.shortToByteArray( LENGTH, true ), 0, DATA, index + 1, numberByte.length );
        // 実態のコピー

        byte[] tempArray;
        // 負の数の場合は0とする
        tempArray = new byte[ LENGTH ];
        // A negative error is sent as four zero bytes, and NaN also fails this test. Other values
        // are scaled by 100000 and truncated; for example, 1.5 becomes 150000. Values above about
        // 21474.8 saturate at Integer.MAX_VALUE when cast.
        if( 0 <= this.targetError )
        {
            tempArray = Converter.intToByteArray( ( int )( this.targetError * 100000 ), true );
        }
        System.arraycopy( tempArray, 0, DATA, index + MARGIN, LENGTH );
        // 次の位置に移動する
        index += MARGIN + LENGTH;

        // ----------続いてIdentNumberを入れる JND誤差-----------
        // Identnumber
        DATA[ index ] = ( byte )0x04;
        // 整数で入れる
        LENGTH = 4;
        // 長さ用コピー
        System.arraycopy( Converter.shortToByteArray( LENGTH, true ), 0, DATA, index + 1, numberByte.length );
        // 実態のコピー

        // 負の数の場合は0とする
        tempArray = new byte[ LENGTH ];
        // Same rule as the target error. This item's ID is at 17 and its value at 20–23, so
        // commandLength must be at least 24, or writing it throws. Any extra bytes stay zero.
        if( 0 <= this.jndError )
        {
            tempArray = Converter.intToByteArray( ( int )( this.jndError * 100000 ), true );
        }
        System.arraycopy( tempArray, 0, DATA, index + MARGIN, LENGTH );
        // 次の位置に移動する
        index += MARGIN + LENGTH;

        // 出来上がったデータをたす
        categoryDataList.add( DATA );
        // The list always holds exactly one array.
        return categoryDataList;
    }
}
