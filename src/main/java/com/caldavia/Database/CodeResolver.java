/*
 * Turns a client-information key and a numeric error group into a four-character code stored on a
 * fresh OperationResult. A single static method does all the work with two levels of switch: the
 * outer one picks the group and the inner one picks the key and writes a literal code. Each call
 * builds and returns its own result object, so no state is shared between calls and they may come
 * in any order. The groups form four series, 1 to 6, 11 to 16, 21 to 24 and 31 to 35. Each series
 * has its own prefix and its own way of placing the key and the group in the code.
 */
package com.caldavia.Database;

/**
 * The class has no fields, and its one entry point is static, so callers reach it through the
 * class name and need no instance.
 */
public class CodeResolver {
    // Maps a client-information key and an error group to a four-character code;
    // unknown groups or keys leave the code unset.
    public static OperationResult resolveCode(String key, int errorGroup){
        // A new result is built on every call, so the code written below belongs to this call
        // alone. When no case matches, the returned object still carries whatever code its own
        // construction gave it. A caller that wants to detect an unknown pair therefore has to
        // check that field, not expect null or an exception.
        OperationResult  result = new OperationResult();

        // A null key throws only when errorGroup matches a group, because the inner switch on a
        // String reads the key's hash. With an unmatched errorGroup the key is never read and the
        // result comes back without a code.
        switch (errorGroup){
            // The outer labels are int constants, so errorGroup 0, a negative number, 7 to 10, 17
            // to 20, 25 to 30 or anything above 35 passes through the whole switch without
            // touching the result.
            case 1 :
                // In groups 1 to 6 the code is "05", then a key character, then the group's digit.
                // The key characters are 6 for abi and serial, 7 for brand, 8 for android_id, 9
                // for model, A for uuid and B for random. For example, m_brand with errorGroup 3
                // gives "0573". Abi and serial share one code in these groups, so the code alone
                // does not tell them apart.
                switch (key){
                    // Key matching uses exact, case-sensitive String equality, so "M_ABI", "abi"
                    // or a key with trailing spaces matches none of these labels and leaves the
                    // code unset even when the group is valid.
                    case "m_abi" :
                        result.code = "0561";
                        break;
                    // Groups 1 to 6 are the only place where two keys produce the same code. In
                    // every other group, each of the seven keys gets a code of its own.
                    case "m_serial" :
                        result.code = "0561";
                        break;
                    case "m_brand" :
                        result.code = "0571";
                        break;
                    case "m_android_id" :
                        result.code = "0581";
                        break;
                    case "m_model" :
                        result.code = "0591";
                        break;
                    case "m_uuid" :
                        result.code = "05A1";
                        break;
                    case "m_random":
                        result.code = "05B1";
                        break;
                }
                // Each outer break is required. Without it, execution would fall into the next
                // group's inner switch and overwrite the code, so errorGroup 1 would end up with the
                // group 2 value.
                break;
            // Group 2 differs from group 1 only in the last character, 2 instead of 1; for
            // example, m_android_id gives "0582".
            case 2 :
                switch (key){
                    case "m_abi" :
                        result.code = "0562";
                        break;
                    case "m_serial" :
                        result.code = "0562";
                        break;
                    case "m_brand" :
                        result.code = "0572";
                        break;
                    case "m_android_id" :
                        result.code = "0582";
                        break;
                    case "m_model" :
                        result.code = "0592";
                        break;
                    case "m_uuid" :
                        result.code = "05A2";
                        break;
                    case "m_random":
                        result.code = "05B2";
                        break;
                }
                break;

            // Group 3 keeps the same pattern with a final 3, so m_uuid gives "05A3" and m_random
            // gives "05B3".
            case 3 :
                switch (key){
                    case "m_abi" :
                        result.code = "0563";
                        break;
                    case "m_serial" :
                        result.code = "0563";
                        break;
                    case "m_brand" :
                        result.code = "0573";
                        break;
                    case "m_android_id" :
                        result.code = "0583";
                        break;
                    case "m_model" :
                        result.code = "0593";
                        break;
                    case "m_uuid" :
                        result.code = "05A3";
                        break;
                    case "m_random":
                        result.code = "05B3";
                        break;
                }
                break;

            // Group 4 ends every code in 4; for example, m_model gives "0594".
            case 4 :
                switch (key){
                    case "m_abi" :
                        result.code = "0564";
                        break;
                    case "m_serial" :
                        result.code = "0564";
                        break;
                    case "m_brand" :
                        result.code = "0574";
                        break;
                    case "m_android_id" :
                        result.code = "0584";
                        break;
                    case "m_model" :
                        result.code = "0594";
                        break;
                    case "m_uuid" :
                        result.code = "05A4";
                        break;
                    case "m_random":
                        result.code = "05B4";
                        break;
                }
                break;

            // Group 5 ends every code in 5, and abi and serial both give "0565".
            case 5 :
                switch (key){
                    case "m_abi" :
                        result.code = "0565";
                        break;
                    case "m_serial" :
                        result.code = "0565";
                        break;
                    case "m_brand" :
                        result.code = "0575";
                        break;
                    case "m_android_id" :
                        result.code = "0585";
                        break;
                    case "m_model" :
                        result.code = "0595";
                        break;
                    case "m_uuid" :
                        result.code = "05A5";
                        break;
                    case "m_random":
                        result.code = "05B5";
                        break;
                }
                break;

            // Group 6 does not end its codes in 6: every inner case writes F as the last
            // character, so m_brand gives "057F" rather than following the digit pattern of groups
            // 1 to 5. Anything that reads the last character back as a group number has to treat F
            // as group 6 for this series.
            case 6 :
                switch (key){
                    case "m_abi" :
                        // Abi and serial share "056F" here, as they share a code in the other
                        // groups of this series.
                        result.code = "056F";
                        break;
                    case "m_serial" :
                        result.code = "056F";
                        break;
                    case "m_brand" :
                        result.code = "057F";
                        break;
                    case "m_android_id" :
                        result.code = "058F";
                        break;
                    case "m_model" :
                        result.code = "059F";
                        break;
                    case "m_uuid" :
                        result.code = "05AF";
                        break;
                    case "m_random":
                        result.code = "05BF";
                        break;
                }
                break;

            // Each group here matches the corresponding group of the first series except for two
            // points: the prefix is "06" instead of "05", and serial moves to character 5 while
            // abi keeps 6. Group 16 ends in 6, unlike group 6, which ends in F.
            case 11 :
                // Groups 11 to 16 use "06" and give serial its own character 5, so abi and serial
                // map to distinct codes here. For example, errorGroup 12 gives "0662" for abi and
                // "0652" for serial, and the last character is the group's final digit.
                switch (key){
                    case "m_abi" :
                        result.code = "0661";
                        break;
                    // Serial's 5 sits just below abi's 6, so in this series the third character
                    // alone, running from 5 to B, names the key: 5 serial, 6 abi, 7 brand, 8
                    // android_id, 9 model, A uuid, B random.
                    case "m_serial" :
                        result.code = "0651";
                        break;
                    case "m_brand" :
                        result.code = "0671";
                        break;
                    case "m_android_id" :
                        result.code = "0681";
                        break;
                    case "m_model" :
                        result.code = "0691";
                        break;
                    case "m_uuid" :
                        result.code = "06A1";
                        break;
                    case "m_random":
                        result.code = "06B1";
                        break;
                }
                break;

            // In group 12, m_model gives "0692" and m_uuid gives "06A2".
            case 12 :
                switch (key){
                    case "m_abi" :
                        result.code = "0662";
                        break;
                    case "m_serial" :
                        result.code = "0652";
                        break;
                    case "m_brand" :
                        result.code = "0672";
                        break;
                    case "m_android_id" :
                        result.code = "0682";
                        break;
                    case "m_model" :
                        result.code = "0692";
                        break;
                    case "m_uuid" :
                        result.code = "06A2";
                        break;
                    case "m_random":
                        result.code = "06B2";
                        break;
                }
                break;

            // In group 13, m_android_id gives "0683" and m_random gives "06B3".
            case 13 :
                switch (key){
                    case "m_abi" :
                        result.code = "0663";
                        break;
                    case "m_serial" :
                        result.code = "0653";
                        break;
                    case "m_brand" :
                        result.code = "0673";
                        break;
                    case "m_android_id" :
                        result.code = "0683";
                        break;
                    case "m_model" :
                        result.code = "0693";
                        break;
                    case "m_uuid" :
                        result.code = "06A3";
                        break;
                    case "m_random":
                        result.code = "06B3";
                        break;
                }
                break;

            // Group 14 ends every code in 4; for example, m_brand gives "0674".
            case 14 :
                switch (key){
                    case "m_abi" :
                        result.code = "0664";
                        break;
                    case "m_serial" :
                        result.code = "0654";
                        break;
                    case "m_brand" :
                        result.code = "0674";
                        break;
                    case "m_android_id" :
                        result.code = "0684";
                        break;
                    case "m_model" :
                        result.code = "0694";
                        break;
                    case "m_uuid" :
                        result.code = "06A4";
                        break;
                    case "m_random":
                        result.code = "06B4";
                        break;
                }
                break;

            // In group 15, serial gives "0655" and abi gives "0665", which differ only in the
            // third character.
            case 15 :
                switch (key){
                    case "m_abi" :
                        result.code = "0665";
                        break;
                    case "m_serial" :
                        result.code = "0655";
                        break;
                    case "m_brand" :
                        result.code = "0675";
                        break;
                    case "m_android_id" :
                        result.code = "0685";
                        break;
                    case "m_model" :
                        result.code = "0695";
                        break;
                    case "m_uuid" :
                        result.code = "06A5";
                        break;
                    case "m_random":
                        result.code = "06B5";
                        break;
                }
                break;

            // Group 16 is the last of this series; its codes end in 6, so m_uuid gives "06A6".
            case 16 :
                switch (key){
                    case "m_abi" :
                        result.code = "0666";
                        break;
                    case "m_serial" :
                        result.code = "0656";
                        break;
                    case "m_brand" :
                        result.code = "0676";
                        break;
                    case "m_android_id" :
                        result.code = "0686";
                        break;
                    case "m_model" :
                        result.code = "0696";
                        break;
                    case "m_uuid" :
                        result.code = "06A6";
                        break;
                    case "m_random":
                        result.code = "06B6";
                        break;
                }
                break;


            // This series has four groups, one fewer than the 31 series and two fewer than each of
            // the first two, so errorGroup 25 to 30 matches no case at all.
            case 21 :

                // Groups 21 to 24 start with "9A", followed by a key character from 9 for abi
                // through E for random, then the group's final digit. For example, m_model with
                // errorGroup 23 gives "9AC3". Serial uses "98D" plus the digit instead, e.g. errorGroup
                // 21 gives "98D1".
                switch (key){
                    case "m_abi" :
                        result.code = "9A91";
                        break;
                    // Serial is the only key in this series whose code does not begin with "9A".
                    // Its third character D is also the uuid character, as in "9AD1" for uuid in
                    // group 21, so only the second character, 8 against A, separates the two.
                    case "m_serial" :
                        result.code = "98D1";
                        break;
                    case "m_brand" :
                        result.code = "9AA1";
                        break;
                    case "m_android_id" :
                        result.code = "9AB1";
                        break;
                    case "m_model" :
                        result.code = "9AC1";
                        break;
                    case "m_uuid" :
                        result.code = "9AD1";
                        break;
                    case "m_random":
                        result.code = "9AE1";
                        break;
                }
                break;

            // In group 22, abi gives "9A92" and serial gives "98D2".
            case 22 :

                switch (key){
                    case "m_abi" :
                        result.code = "9A92";
                        break;
                    case "m_serial" :
                        result.code = "98D2";
                        break;
                    case "m_brand" :
                        result.code = "9AA2";
                        break;
                    case "m_android_id" :
                        result.code = "9AB2";
                        break;
                    case "m_model" :
                        result.code = "9AC2";
                        break;
                    case "m_uuid" :
                        result.code = "9AD2";
                        break;
                    case "m_random":
                        result.code = "9AE2";
                        break;
                }
                break;

            // In group 23, brand gives "9AA3" and android_id gives "9AB3".
            case 23 :

                switch (key){
                    case "m_abi" :
                        result.code = "9A93";
                        break;
                    case "m_serial" :
                        result.code = "98D3";
                        break;
                    case "m_brand" :
                        result.code = "9AA3";
                        break;
                    case "m_android_id" :
                        result.code = "9AB3";
                        break;
                    case "m_model" :
                        result.code = "9AC3";
                        break;
                    case "m_uuid" :
                        result.code = "9AD3";
                        break;
                    case "m_random":
                        result.code = "9AE3";
                        break;
                }
                break;

            // Group 24 closes this series; m_random here gives "9AE4".
            case 24 :

                switch (key){
                    case "m_abi" :
                        result.code = "9A94";
                        break;
                    case "m_serial" :
                        result.code = "98D4";
                        break;
                    case "m_brand" :
                        result.code = "9AA4";
                        break;
                    case "m_android_id" :
                        result.code = "9AB4";
                        break;
                    case "m_model" :
                        result.code = "9AC4";
                        break;
                    case "m_uuid" :
                        result.code = "9AD4";
                        break;
                    case "m_random":
                        result.code = "9AE4";
                        break;
                }
                break;

            // The last character in this series is the group's final digit, 1 for group 31 through
            // 5 for group 35. Since the 21 series stops at 4, a "9A" code with a digit key that
            // ends in 5 can only come from group 35.
            case 31 :

                // Groups 31 to 35 also start with "9A", but here the key is a digit 0 to 5, so
                // "9A01" (abi, 31) differs from "9A91" (abi, 21) only in the third character. A
                // key letter in the 0 to 5 range for the 21 series, or 9 to E for this one, would
                // make the two series collide. Serial here is "984" plus the group digit, e.g.
                // errorGroup 33 gives "9843".
                switch (key){
                    case "m_abi" :
                        result.code = "9A01";
                        break;
                    // Serial's "984" prefix differs from the "98D" of the 21 series, so the third
                    // character shows which series a serial code came from: D for 21 to 24 and 4
                    // for 31 to 35. Within this series, uuid also uses 4 as its third character
                    // ("9A41"), so again the second character tells serial and uuid apart.
                    case "m_serial" :
                        result.code = "9841";
                        break;
                    case "m_brand" :
                        result.code = "9A11";
                        break;
                    case "m_android_id" :
                        result.code = "9A21";
                        break;
                    case "m_model" :
                        result.code = "9A31";
                        break;
                    case "m_uuid" :
                        result.code = "9A41";
                        break;
                    case "m_random":
                        result.code = "9A51";
                        break;
                }
                break;

            // In group 32, abi gives "9A02" and m_model gives "9A32".
            case 32 :

                switch (key){
                    case "m_abi" :
                        result.code = "9A02";
                        break;
                    case "m_serial" :
                        result.code = "9842";
                        break;
                    case "m_brand" :
                        result.code = "9A12";
                        break;
                    case "m_android_id" :
                        result.code = "9A22";
                        break;
                    case "m_model" :
                        result.code = "9A32";
                        break;
                    case "m_uuid" :
                        result.code = "9A42";
                        break;
                    case "m_random":
                        result.code = "9A52";
                        break;
                }
                break;

            // In group 33, android_id gives "9A23" and uuid gives "9A43".
            case 33 :

                switch (key){
                    case "m_abi" :
                        result.code = "9A03";
                        break;
                    case "m_serial" :
                        result.code = "9843";
                        break;
                    case "m_brand" :
                        result.code = "9A13";
                        break;
                    case "m_android_id" :
                        result.code = "9A23";
                        break;
                    case "m_model" :
                        result.code = "9A33";
                        break;
                    case "m_uuid" :
                        result.code = "9A43";
                        break;
                    case "m_random":
                        result.code = "9A53";
                        break;
                }
                break;

            // In group 34, brand gives "9A14" and random gives "9A54".
            case 34 :

                switch (key){
                    case "m_abi" :
                        result.code = "9A04";
                        break;
                    case "m_serial" :
                        result.code = "9844";
                        break;
                    case "m_brand" :
                        result.code = "9A14";
                        break;
                    case "m_android_id" :
                        result.code = "9A24";
                        break;
                    case "m_model" :
                        result.code = "9A34";
                        break;
                    case "m_uuid" :
                        result.code = "9A44";
                        break;
                    case "m_random":
                        result.code = "9A54";
                        break;
                }
                break;

            // Group 35 is the highest group that produces any code; every larger errorGroup passes
            // through the outer switch unmatched.
            case 35 :

                switch (key){
                    case "m_abi" :
                        result.code = "9A05";
                        break;
                    case "m_serial" :
                        result.code = "9845";
                        break;
                    case "m_brand" :
                        result.code = "9A15";
                        break;
                    case "m_android_id" :
                        result.code = "9A25";
                        break;
                    case "m_model" :
                        result.code = "9A35";
                        break;
                    case "m_uuid" :
                        result.code = "9A45";
                        break;
                    // No inner switch has a default label. A key outside the seven listed ones
                    // therefore leaves the code as constructed even in a known group, which is the
                    // same outcome as an unknown group.
                    case "m_random":
                        result.code = "9A55";
                        break;
                }
                break;

        }
        // The object created at the start is returned on every path, including the no-match paths,
        // so the method never returns null. A null key together with a matched group is the one
        // path that ends in an exception instead of a return.
        return result;
    }

}
