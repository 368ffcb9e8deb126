import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyph images hold 32 glyphs per row in 3 rows. The most recently constructed font is published
 * in instance for the menus.
 */
final class BitmapFont {
    final String[] languageNames = new String[] {
            "english","french","german","spanish","italian","all"
    };
    /**
     * Indexed in parallel with languageNames. Each set's glyphs follow mainChars' 62 positions.
     * "all" adds 28, giving 90 of the 96 slots.
     */
    final String[] charSets = new String[] {
            "£","ÀÁÄÂÈÉËÊÏÎÒÓÖÔŒŸÇ«»€","ÄÖÜß«»€","ÁÉÍÑÓÚÜ«»¿¡","ÀÈÉÌÒÓÙ«»€","£ÀÁÄÂÈÉËÊÏÎÒÓÖÔŒŸÇ«»€ÜßÍÑÚÌÙ"
    };
    int language;
    /**
     * Unmapped entries hold -1. Positions up to 89 fit in a signed byte.
     */
    byte[] charMap = new byte[256]; // glyph lookup for character codes below 256
    // Characters at or above 256 that need a separate lookup:
    final int[] extraChars = new int[] { 0x152, 0x153, 0x178, 0x20ac };
    final int[] extraCodes = new int[extraChars.length];
    Image[] glyphs = new Image[2]; // colour images 0=WHITE, 1=BLACK
    final static String[] colorNames = new String[] {
            "white","black","red"
    };
    int glyphWidth, charWidth, charHeight;

    static BitmapFont instance;

    BitmapFont(int lang) {
        instance = this;
        setLanguage(lang);
    }

    // Build the lookup and load the font images for a language.
    private void setLanguage(int lang) {
        System.out.println("Setting language to: " + lang + " - " + languageNames[lang] + "-------------------------------");
        language = lang;
        buildCharMap();
        for (int color = 0; color < 2; color++) {
            System.out.println("/microfont_" + languageNames[language] + "_" + colorNames[color] + ".png");
            glyphs[color] = Globals.loadImage("/microfont_" + languageNames[language] + "_" + colorNames[color] + ".png");
            // glyphWidth comes from the last image that loaded, but charWidth needs glyphs[0] to
            // be non-null. Only colours 0 and 1 are loaded.
            if (glyphs[color] != null) glyphWidth = glyphs[color].getWidth();
        }
        charWidth = glyphs[0].getWidth()/32;
        charHeight = glyphs[0].getHeight()/3;
    }

    private void buildCharMap() {
        // Overall character plan:
        // --- default-to -1 for all codes/glyphs
        // --- add codes and record glyph# from the main characters
        // --- add codes and record glyph# from "language" charset specific
        // --- add lower case conversions
        String mainChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\"$%&*()-=_+;:'@#~,<.>/?\\©";
        // Clears first so mappings from a previous language do not survive.
        clearMap();  // Resets the bitmap font lookup map for extraCodes[] and char
        mapChars(mainChars,0);
        mapChars(charSets[language],mainChars.length());
        // Runs last so lower case copies the final upper case positions.
        addCaseConversions();
    }

    // Maps each character of chars to its glyph position, starting at moveCodePos
    private void mapChars(String chars, int moveCodePos) {
        int code,pos;
        for (pos = 0; pos < chars.length(); pos++) {
            if ((code = chars.charAt(pos)) > 255 || code < 0) {
                // check the "EXTRA characters" list:
                for (int i=0; i < extraChars.length; i++) {
                    if (extraChars[i] == code) {
                        // A character above 255 that is not in extraChars is skipped.
                        extraCodes[i] = (pos+moveCodePos);
                        break; // Found
                    }
                }
            }
            else {
                charMap[code] = (byte)(pos+moveCodePos);
            }
        }  // for
    } // mapChars

    private void clearMap() {
        for (int pos=0; pos < charMap.length; pos++) {
            charMap[pos] = (byte)-1;
        }
        for (int pos=0; pos < extraCodes.length; pos++) {
            extraCodes[pos] = -1;
        }
    }

    private void addCaseConversions() {
        // Lower case characters use the glyph of their upper case counterpart
        char src,dst;
        int pos,dstPos,extra;
        String upperCase = "ABCDEFGHIJKLMNOPQRSTUVWXYZÀÁÄÂÈÉËÊÌÍÏÎÒÓÖÔÙÚÜÛŒŸÇÑ";
        String lowerCase = "abcdefghijklmnopqrstuvwxyzàáäâèéëêìíïîòóöôùúüûœÿçñ";
        for (pos=0; pos < upperCase.length(); pos++) {
            if ((dst = upperCase.charAt(pos)) < 256 && dst >= 0) {
                // An unmapped upper case letter leaves its lower case letter at -1.
                if (charMap[dst] == (byte)-1) {
                    continue;
                }
                dstPos = charMap[dst];
            }
            else { // if previous is false then it needs to be looked up in extra tables:
                for (extra=0; extra < extraChars.length && extraChars[extra] != dst; extra++) {}
                if (extra >= extraChars.length) {
                    continue;
                }
                dstPos = extraCodes[extra];
            }

            if ((src = lowerCase.charAt(pos)) < 256 && src >= 0) {
                charMap[src] = (byte)dstPos;
            }
            else {
                for (extra=0; extra < extraChars.length && extraChars[extra] != src; extra++) {}
                if (extra < extraChars.length) {
                    extraCodes[extra] = dstPos;
                }
            }
        }
    }

    /**
     * Spaces and unlisted characters above 255 advance without drawing. An unmapped code of -1
     * gives tileOfs -width, which places the image just right of the clip, so nothing shows.
     */
    final void drawText(Graphics g, String str, int x, int y, int color) {
        int code = 0,tileOfs,texY;
        char ch;
        Image image;
        if ((image = glyphs[color]) == null) return;

        int width = charWidth, alignment, height = charHeight;

        for (int pos=0; pos < str.length(); pos++) {
            if ((ch = str.charAt(pos)) == ' ') {
                x += width+1;
                continue;
            }
            if (ch < 0 || ch >= 256) {
                int i=0;
                for (; i < extraChars.length; i++) {
                    if (extraChars[i] == ch) {
                        code = extraCodes[i];
                        break;
                    }
                }
                if (i >= extraChars.length) {
                    x += width+1;
                    continue;
                }
            }
            else code = charMap[ch];
            // Draw character glyph here
            g.setClip(x,y-2,width,height);
            alignment = 0;
            tileOfs = code*width;
            texY = 2;
            // Example: charWidth 6, glyphWidth 192, code 40 gives tileOfs 240, which becomes 48 on
            // the second row, column 8.
            while (tileOfs >= glyphWidth) {
                tileOfs -= glyphWidth;
                texY += charHeight;
            }
            g.drawImage(image,x-tileOfs,y-texY,alignment);
            x += width+1;
        }
        // Restore full-screen clipping
        g.setClip(0,0,Globals.screenWidth,Globals.screenHeight);
    } // drawText

    final int drawTextCentered(Graphics g, String str, int x, int y, int color) {
        // Center horizontally
        int len = str.length();
        // One pixel gap between glyphs: 5 characters at width 6 gives 34. An empty string gives
        // -1.
        int strW = len*charWidth + (len-1);
        x -= strW/2;
        drawText(g,str,x,y,color);
        return strW;
    }

    final int drawTextRight(Graphics g, String str, int x, int y, int color) {
        // Right-align
        int len = str.length();
        int strW = len*charWidth + (len-1);
        x -= strW;
        drawText(g,str,x,y,color);
        return strW;
    }

}
