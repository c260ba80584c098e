/*
 * Lays out and draws the numeric labels of a three-gauge dashboard with libGDX bitmap fonts.
 * execute turns the steps v1p, v2p and v3p into tick labels and picks a title and unit for each
 * gauge from types. It also computes every label position as an offset from dash_x and dash_y,
 * scaled by dashH. drawNumers renders those labels together with the live readings, the battery
 * percentage and the gear indicator. Five fonts share two textures, so each font can carry its own
 * scale.
 */
package zenvedor.cardashboard2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.text.DecimalFormat;

/**
 * Builds gauge labels and their screen positions, all scaled from crusc_h. execute must run
 * before drawNumers, since the position arrays are null until then.
 */
class Numbers
{
    private String s1[], s2[], s3[], shkrimet[], units[];
    private DecimalFormat df;
    private Texture fontNumratTexture, fontShkrimetTexture;
    private GlyphLayout glyphLayout;
    private float ma_marsh_pos[], ma_text_pos[], batt_pos[], dashH;
    private float first_pos[][], second_pos[][], third_pos[][], shkrimet_pos[][], units_pos[][];
    private BitmapFont fontNumrat12, fontNumrat3, fontShkrimet, fontNenShkrimet, fontMarsh;
    public Numbers()
    {
        // The array lengths fix the tick counts: 11 labels on the first gauge, 10 on the second
        // and 3 on the third; drawNumers loops over the same counts.
        s1 = new String[11]; s2 = new String[10]; s3 = new String[3];
        ma_marsh_pos = new float[3];
        shkrimet = new String[3]; units = new String[3];
        batt_pos = new float[2];
        ma_text_pos =  new float[2];
        df = new DecimalFormat("#.#");
        // The true flag builds mipmaps, which the MipMapLinearNearest filter set in execute needs.
        fontNumratTexture = new Texture(Gdx.files.internal("fonts/font_numrat.png"), true);
        fontShkrimetTexture = new Texture(Gdx.files.internal("fonts/font_shkrimet.png"), true);
        // Each label group gets its own BitmapFont over the shared texture, so execute can give it
        // a separate scale through getData.
        fontNumrat12 = new BitmapFont(Gdx.files.internal("fonts/font_numrat.fnt"),
                new TextureRegion(fontNumratTexture), false);
        fontNumrat3 = new BitmapFont(Gdx.files.internal("fonts/font_numrat.fnt"),
                new TextureRegion(fontNumratTexture), false);
        fontShkrimet = new BitmapFont(Gdx.files.internal("fonts/font_shkrimet.fnt"),
                new TextureRegion(fontShkrimetTexture), false);
        fontNenShkrimet = new BitmapFont(Gdx.files.internal("fonts/font_shkrimet.fnt"),
                new TextureRegion(fontShkrimetTexture), false);
        fontMarsh = new BitmapFont(Gdx.files.internal("fonts/font_shkrimet.fnt"),
                new TextureRegion(fontShkrimetTexture), false);
        glyphLayout = new GlyphLayout();
    }

    /**
     * The fonts only borrow the two textures, so freeing the textures releases all they hold.
     */
    void dispose()
    {
        fontNumratTexture.dispose();
        fontShkrimetTexture.dispose();
    }

    /**
     * ma gives the gear indicator's anchor in ma[0] and ma[1], and ma[2] and ma[3] scale its
     * offsets; types is read at indexes 0 to 2 only.
     */
    void execute(float dash_x, float dash_y, float crusc_h, float[] ma, int screen_h,
                 float v1p, float v2p, float v3p, int[] types)
    {
        //Questa crea tutti i valori da presentare
        float val1[] = new float[11];
        float val2[] = new float[10];
        float val3[] = new float[3];
        // Every size below scales with dashH; crusc_h = 850 gives dashH of about 1000.
        dashH = 1.1765f * crusc_h;
        // ma_marsh_pos[2] is the x drawNumers uses when its gear ma_marsh is 1; index 0 otherwise.
        ma_marsh_pos[0] = ma[0] - 0.11f * ma[2]; ma_marsh_pos[1] = ma[1] - 0.1f * ma[3];
        ma_marsh_pos[2] = ma[0] - 0.08f * ma[3];
        ma_text_pos[0] = ma[0] - 0.115f * ma[2]; ma_text_pos[1] = ma[1] + 0.4f * ma[3];
        // Mipmapped minification keeps the scaled-down glyphs smooth, while magnification stays
        // linear.
        fontNumratTexture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
        fontShkrimetTexture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
        // With dashH 1000 the scales come to 0.231 for the first two gauges' labels, 0.16 for the
        // third, 0.37 for titles and readings, and 0.7 for the gear digit.
        fontNumrat12.getData().setScale(dashH*0.000231f);
        fontNumrat3.getData().setScale(dashH*0.00016f);
        fontShkrimet.getData().setScale(dashH*0.00037f);
        fontNenShkrimet.getData().setScale(dashH*0.00037f);
        fontMarsh.getData().setScale(dashH*0.0007f);

        for(int i=0; i<s1.length; i++)
        {
            // Labels are multiples of the step: v1p = 1.5 gives 0, 1.5, 3 up to 15, and the #.#
            // pattern keeps at most one decimal and drops a zero fraction, so 3.0 prints as 3.
            val1[i] = (i * v1p);
            s1[i] = "" + df.format(val1[i]);
        }

        for(int i=0; i<s2.length; i++)
        {
            val2[i] = (i * v2p);
            s2[i] = "" + df.format(val2[i]);
        }

        for(int i=0; i<s3.length; i++)
        {
            val3[i] = (i * v3p);
            s3[i] = "" + df.format(val3[i]);
        }

        for(int i=0; i<3; i++)
        {
            // Codes 0 to 7 pick the title and unit; any other code leaves that slot as an earlier
            // call set it.
            switch (types[i])
            {
                case 0:
                    shkrimet[i] = "CPU";
                    units[i] = "%";
                    break;
                case 1:
                    shkrimet[i] = "RAM";
                    units[i] = "%";
                    break;
                case 2:
                    shkrimet[i] = "Net";
                    units[i] = " MB/s";
                    break;
                case 3:
                    shkrimet[i] = "Temp";
                    units[i] = "°C";
                    break;
                case 4:
                    shkrimet[i] = "Noise";
                    units[i] = "dB";
                    break;
                case 5:
                    shkrimet[i] = "Km/h";
                    units[i] = "";
                    break;
                case 6:
                    shkrimet[i] = "x1000/min";
                    units[i] = "";
                    break;
                case 7:
                    shkrimet[i] = "l/100km";
                    units[i] = "";
                    break;
            }

        }

        float lth_v1, lth_v2, lth_v3;

        //first_pos
        first_pos = new float[11][2];
        // Only labels 2, 3 and 7 to 10 get a length-dependent shift, because their x is offset by
        // their text length; the other first-gauge labels sit at fixed offsets.
        lth_v1 = lth(val1[2]);
        lth_v2 = lth(val1[3]);
        lth_v3 = lth(val1[7]);

        // Along the first gauge, y climbs from 0.12 * dashH below dash_y at label 0 to 0.164 above
        // at label 5, then falls back to 0.123 below at label 10.
        first_pos[0][0] = dash_x -(0.432f * dashH);
        first_pos[0][1] = dash_y-(0.12f * dashH);

        first_pos[1][0] = dash_x-(0.47f * dashH);
        first_pos[1][1] = dash_y-(0.055f * dashH);

        // Example: val1[2] = 1.5 gives lth 1.4, so x = dash_x - 0.4868 * dashH.
        first_pos[2][0] = dash_x-((0.477f+lth_v1 * 0.007f) * dashH);
        first_pos[2][1] = dash_y+(0.024f * dashH);

        first_pos[3][0] = dash_x-((0.45f+lth_v2 * 0.009f) * dashH);
        first_pos[3][1] = dash_y+(0.089f * dashH);

        first_pos[4][0] = dash_x-(0.398f * dashH);
        first_pos[4][1] = dash_y+(0.141f * dashH);

        first_pos[5][0] = dash_x-(0.316f * dashH);
        first_pos[5][1] = dash_y+(0.164f * dashH);

        first_pos[6][0] = dash_x-(0.238f * dashH);
        first_pos[6][1] = dash_y+(0.14f * dashH);

        first_pos[7][0] = dash_x-((0.186f+lth_v3 * 0.004f) * dashH);
        first_pos[7][1] = dash_y+(0.09f * dashH);

        lth_v1 = lth(val1[8]);
        lth_v2 = lth(val1[9]);
        lth_v3 = lth(val1[10]);

        // Example: val1[8] = 12 gives lth 0.5, so x = dash_x - (0.151 + 0.007) * dashH, which is
        // 158 units left of dash_x at dashH 1000.
        first_pos[8][0] = dash_x - ((0.151f + lth_v1 * 0.014f)* dashH);
        first_pos[8][1] = dash_y + (0.025f * dashH);

        first_pos[9][0] = dash_x - ((0.152f + lth_v2 * 0.014f) * dashH);
        first_pos[9][1] = dash_y - (0.052f * dashH);

        first_pos[10][0] = dash_x - ((0.18f + lth_v3 * 0.014f) * dashH);
        first_pos[10][1] = dash_y - (0.123f * dashH);
        //-----------------------------------------

        //second_pos
        second_pos = new float[10][2];
        // On this gauge the length term is subtracted, so wider labels start further left than
        // narrow ones.
        lth_v1 = lth(val2[6]);
        lth_v2 = lth(val2[7]);
        lth_v3 = lth(val2[8]);

        // Second-gauge labels run from dash_x + 0.178 * dashH out to about 0.474 * dashH, peaking
        // 0.174 * dashH above dash_y at labels 4 and 5.
        second_pos[0][0] = dash_x+(0.178f * dashH);
        second_pos[0][1] = dash_y-(0.12f * dashH);
        //----------------------
        second_pos[1][0] = dash_x+(0.134f * dashH);
        second_pos[1][1] = dash_y-(0.037f * dashH);

        second_pos[2][0] = dash_x+(0.129f * dashH);
        second_pos[2][1] = dash_y+(0.06f * dashH);

        second_pos[3][0] = dash_x+(0.179f * dashH);
        second_pos[3][1] = dash_y+(0.135f * dashH);

        second_pos[4][0] = dash_x+(0.254f * dashH);
        second_pos[4][1] = dash_y+(0.174f * dashH);
        //--------------------------

        second_pos[5][0] = dash_x + ((0.347f - lth_v1 * 0.007f) * dashH);
        second_pos[5][1] = dash_y + (0.174f * dashH);

        second_pos[6][0] = dash_x + ((0.424f - lth_v1 * 0.014f) * dashH);
        second_pos[6][1] = dash_y + (0.135f * dashH);
        //--------------------------

        second_pos[7][0] = dash_x + ((0.474f - lth_v2 * 0.014f) * dashH);
        second_pos[7][1] = dash_y + (0.06f * dashH);

        // lth_v1 is reused here for val2[9] after its last use for labels 5 and 6, so this line
        // has to stay below them.
        lth_v1 = lth(val2[9]);

        second_pos[8][0] = dash_x + ((0.474f - lth_v3 * 0.018f) * dashH);
        second_pos[8][1] = dash_y - (0.037f * dashH);

        second_pos[9][0] = dash_x + ((0.43f - lth_v1 * 0.014f) * dashH);
        second_pos[9][1] = dash_y - (0.12f * dashH);
        //--------------------------------------------------------------------------

        //third_pos
        third_pos = new float[3][2];
        // The three small labels sit in a row below dash_y, with the middle one 0.01 * dashH lower
        // than the outer two.
        third_pos[0][0] = dash_x+(0.243f * dashH);
        third_pos[0][1] = dash_y-(0.146f * dashH);
        //----------------------------------------------------
        third_pos[1][0] = dash_x+(0.312f * dashH);
        third_pos[1][1] = dash_y-(0.156f * dashH);
        //----------------------------------------------------
        third_pos[2][0] = dash_x+(0.37f * dashH);
        third_pos[2][1] = dash_y-(0.146f * dashH);
        //----------------------------------------------------

        //shkrimet_pos
        float sh0, sh1, sh2;

        // Titles are centred on fixed anchors by subtracting half their measured width; that width
        // depends on the scale set above, so the setScale calls must come first.
        glyphLayout.setText(fontShkrimet, "" + shkrimet[0]);
        sh0 = dash_x - (0.31f * dashH) - (glyphLayout.width * 0.5f);

        glyphLayout.setText(fontShkrimet, "" + shkrimet[1]);
        sh1 = dash_x + (0.305f * dashH) - (glyphLayout.width * 0.5f);

        glyphLayout.setText(fontShkrimet, "" + shkrimet[2]);
        sh2 = dash_x + (0.313f * dashH) - (glyphLayout.width * 0.5f);

        shkrimet_pos = new float[3][2];
        shkrimet_pos[0][0] = sh0;
        shkrimet_pos[0][1] = dash_y + (0.04f * dashH);
        //-----------------------------------------------
        shkrimet_pos[1][0] = sh1;
        shkrimet_pos[1][1] = dash_y + (0.04f * dashH);
        //------------------------------------------------
        shkrimet_pos[2][0] = sh2;
        shkrimet_pos[2][1] = dash_y - (0.12f * dashH);
        //-----------------------------------------------

        //units_pos
        float un0, un1, un2;

        // Units are measured with fontShkrimet but drawn by fontNenShkrimet; both fonts use the
        // same 0.00037 scale factor over the same font file, so the measured widths match what is
        // drawn.
        glyphLayout.setText(fontShkrimet, "" + units[0]);
        un0 = dash_x - (0.314f * dashH) - (glyphLayout.width * 0.5f);

        glyphLayout.setText(fontShkrimet, "" + units[1]);
        un1 = dash_x + (0.292f * dashH) - (glyphLayout.width * 0.5f);

        glyphLayout.setText(fontShkrimet, "" + units[2]);
        un2 = dash_x + (0.308f * dashH) - (glyphLayout.width * 0.5f);

               units_pos = new float[3][2];
               units_pos[0][0] = un0;
               units_pos[0][1] = dash_y - (0.03f * dashH);
               //----------------------------------------------
               units_pos[1][0] = un1;
               units_pos[1][1] = dash_y - (0.03f * dashH);
               //----------------------------------------------
               units_pos[2][0] = un2;
               units_pos[2][1] = dash_y - (0.232f * dashH);

        //battery
        batt_pos[0] = dash_x - ((0.323f) * dashH);
        batt_pos[1] = dash_y - ((0.232f) * dashH);
    }

    /**
     * Returns a left shift in screen units for a reading: 0 below 10, 0.006 * dashH from 10 up to
     * but not including 100, and 0.0125 * dashH from 100; at dashH 1000 a battery of 85 moves 6
     * units left.
     */
    private float lth_nounits(float val)
    {
        //con unita' di misura
        float ret = 0;
        if(val < 10)
            ret = 0;
        if(val >= 10 && val < 100)
            ret = 0.006f * dashH;

        if(val >= 100)
            ret = 0.0125f * dashH;

        return ret;

    }

    void drawNumers(SpriteBatch sb, float v1, float v2, float v3,
                    boolean alignment, float batt, int ma_marsh, boolean aut,
                    boolean machine_on, boolean shut_down, boolean start_anim)
    {
        //qui sono tracciati numerini con centro a sinistra

        for(int i=0; i<11; i++)
        {
            // Each execute call rebuilds these position arrays, so a new layout shows from the
            // next draw onward.
            fontNumrat12.draw(sb, "" + s1[i], first_pos[i][0], first_pos[i][1]);
        }
        for(int i=0; i<10; i++)
        {
            fontNumrat12.draw(sb, "" + s2[i], second_pos[i][0], second_pos[i][1]);
        }
        for(int i=0; i<3; i++)
        {
            fontNumrat3.draw(sb, "" + s3[i], third_pos[i][0], third_pos[i][1]);
            fontShkrimet.draw(sb, "" + shkrimet[i], shkrimet_pos[i][0], shkrimet_pos[i][1]);
        }

        // With alignment set, the first reading shifts left by lth_nounits as it gains digits;
        // otherwise it starts at the fixed unit position.
        fontNenShkrimet.draw(sb, "" + df.format(v1)+units[0],
                alignment? units_pos[0][0]-lth_nounits(v1) : units_pos[0][0], units_pos[0][1]);

        // When shut_down is false the middle value is drawn as an empty string.
        fontNenShkrimet.draw(sb, "" + (shut_down? df.format(v2)+units[1] : ""),
                units_pos[1][0], units_pos[1][1]);

        fontNenShkrimet.draw(sb, "" + df.format(v3)+units[2], units_pos[2][0], units_pos[2][1]);

        // The battery reading is always shifted by its digit count, so its right edge stays
        // roughly in place as the percentage grows.
        fontNenShkrimet.draw(sb, "" + df.format(batt)+"%",
                batt_pos[0] - lth_nounits(batt), batt_pos[1]);

        // Gear number and A/M letter appear only when machine_on is set and start_anim is not.
        if(machine_on && !start_anim)
        {
            fontMarsh.draw(sb,""+ma_marsh, ma_marsh==1? ma_marsh_pos[2]:ma_marsh_pos[0], ma_marsh_pos[1]);

            fontMarsh.draw(sb,""+(aut? "A":"M"), ma_text_pos[0], ma_text_pos[1]);
        }
    }

    /**
     * Returns a unitless width factor that callers multiply by a per-label coefficient: whole
     * numbers give 0 below 10, 0.5 from 10 to 99 and 2.0 from 100; fractional ones give 1.4 below
     * 10, 2.2 between 10 and 100 and 2.4 from 100.
     */
    private float lth(float val)
    {
        //questa determina il margine sinistro di scrittura centrato  per ogni singolo numero
        float ret = 1.0f;

        // val % 1 is nonzero only for fractional values, which print with an extra point and
        // digit, hence the larger factors.
        if(val%1 != 0)
        {
            if(val<10) ret = 1.4f;
            if(val>10 && val < 100) ret = 2.2f;
            if(val>=100) ret = 2.4f;
        } else
        {
            if(val<10) ret = 0;
            if(val>9 && val < 100) ret = 0.5f;
            if(val>=100) ret = 2.0f;
        }

        return ret;
    }
}
