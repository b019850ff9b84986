package host;

/**
 * Headers and bodies of the seven open-source notices that the about screen shows, one pair for
 * each library the app ships with.
 */
public abstract class LicenseText {

    /**
     * Private, and concatenated at compile time into each body that uses it, so a change here
     * alters bodies 1, 2, 4, 5 and 7 alike. The preceding \n\n in each body keeps it a separate
     * paragraph.
     */
    private static final String APACHE_2 = "Licensed under the Apache License, Version 2.0 (the \"License\"); "
            + "you may not use this file except in compliance with the License. You may obtain a copy of "
            + "the License at http://www.apache.org/licenses/LICENSE-2.0\n\n"
            + "Unless required by applicable law or agreed to in writing, software distributed under the "
            + "License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, "
            + "either express or implied. See the License for the specific language governing permissions "
            + "and limitations under the License.";

    /**
     * Each notice is a header and a body with the same number; keep the pairs matched when adding
     * or removing one.
     */
    public static final String osLicense1Header = "AndroidX libraries";
    public static final String osLicense1Body = "Copyright The Android Open Source Project\n\n" + APACHE_2;

    public static final String osLicense2Header = "Material Components for Android";
    public static final String osLicense2Body = "Copyright Google LLC\n\n" + APACHE_2;

    public static final String osLicense3Header = "GraphView";
    /**
     * This body and body 6 write out their own terms instead of reusing the shared paragraph.
     */
    public static final String osLicense3Body = "Copyright Jonas Gehring\n\n"
            + "Licensed under the GNU General Public License with the GPL linking exception. "
            + "Source and licence text: https://github.com/jjoe64/GraphView";

    public static final String osLicense4Header = "Subsampling Scale Image View";
    public static final String osLicense4Body = "Copyright David Morrissey\n\n" + APACHE_2;

    public static final String osLicense5Header = "AppIntro";
    public static final String osLicense5Body = "Copyright Paolo Rotolo and the AppIntro contributors\n\n" + APACHE_2;

    public static final String osLicense6Header = "CodeEditor";
    public static final String osLicense6Body = "Copyright Ahmad Aghazadeh, based on ModPE IDE\n\n"
            + "Used under the open-source licence published with its source: "
            + "https://github.com/ahmadaghazadeh/CodeEditor";

    public static final String osLicense7Header = "Firebase Android SDK";
    public static final String osLicense7Body = "Copyright Google LLC\n\n" + APACHE_2;
}
