package com.oblatia.weather;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.Log2;

public final class WeatherXmlParser {

    /**
     * Maps degrees to an 8-point compass. Integer text or decimal text (truncated) is accepted,
     * and any other text gives UNKNOWN.
     */
    public static int parseWindDirection(String wdText) {
        int ret;
        try {
            ret = Integer.parseInt(wdText);
        } catch(NumberFormatException ex) {
            try {
                ret = ((int)Float.parseFloat(wdText));
            } catch(NumberFormatException ex2) {
                return WindDirection.UNKNOWN;
            }
        }

        try {
            // Each sector is 45 degrees wide: 23..67 is NE, 68..112 is E, and so on. Values <= 22
            // or >= 338 are N, including negatives and values over 360, e.g. -10 and 400.
            if(ret < 338 && ret > 22) {
                if(ret < 68) {
                    return WindDirection.NE;
                }

                if(ret < 113) {
                    return WindDirection.E;
                }

                if(ret < 158) {
                    return WindDirection.SE;
                }

                if(ret < 203) {
                    return WindDirection.S;
                }

                if(ret < 248) {
                    return WindDirection.SW;
                }

                if(ret < 293) {
                    return WindDirection.W;
                }

                if(ret < 338) {
                    return WindDirection.NW;
                }

                return WindDirection.UNKNOWN;
            }

            return WindDirection.N;
        }
        catch(NumberFormatException ignored) {
        }

        return WindDirection.UNKNOWN;
    }

    /**
     * Returns the node's own value, or for an element the value of its first child only. Returns
     * null if the node is null or has no children.
     */
    public static String getNodeText(Node node) {
        String string = null;
        if(node != null) {
            if(node.getNodeValue() != null) {
                string = node.getNodeValue();
            }
            else {
                NodeList childNodes = node.getChildNodes();
                if(childNodes.getLength() > 0) {
                    string = childNodes.item(0).getNodeValue();
                }
            }
        }

        return string;
    }

    /**
     * Returns null when the node, its attribute map (absent on non-elements) or the named
     * attribute is missing.
     */
    public static String getAttributeText(Node node, String name) {
        Node attrNode;
        String string = null;
        if(node == null) {
            attrNode = null;
        }
        else {
            NamedNodeMap attributes = node.getAttributes();
            if(attributes == null) {
                attrNode = null;
            }
            else {
                attrNode = attributes.getNamedItem(name);
            }
        }

        if(attrNode != null) {
            string = WeatherXmlParser.getNodeText(attrNode);
        }

        return string;
    }

    /**
     * Searches direct children only and returns the first whose name matches. Returns null when
     * there is no match or the parent is null. nodeName must not be null.
     */
    public static Node getChildNode(Node parentNode, String nodeName) {
        if(parentNode != null) {
            NodeList childNodes = parentNode.getChildNodes();
            int count = childNodes.getLength();
            int index;
            for(index = 0; index < count; ++index) {
                Node child = childNodes.item(index);
                if(nodeName.equals(child.getNodeName())) {
                    return child;
                }
            }

            parentNode = null;
        }

        return parentNode;
    }

    /**
     * Parses the leading integer and ignores trailing text. "+12abc" gives 12 and "-5x" gives -5.
     * "abc" gives defValue. A lone "-" or an overflow fails in parseInt, is logged, and also gives
     * defValue.
     */
    public static Integer parseIntOrDefault(String string, Integer defValue) {
        int off = 0;
        if(string != null) {
            try {
                boolean plusSign = string.length() > 0 && string.charAt(0) == '+';
                int end;
                if(plusSign) {
                    end = 1;
                    off = 1;
                }
                else {
                    end = 0;
                }

                while(end < string.length()) {
                    char ch = string.charAt(end);
                    if(Character.isDigit(ch)) {
                        ++end;
                        continue;
                    }

                    // A minus sign is accepted only as the first character after an optional '+'.
                    if('-' == ch && end == off) {
                        ++end;
                        continue;
                    }

                    break;
                }

                if(end != off) {
                    defValue = Integer.parseInt(string.substring(off, end));
                }
            }
            catch(Exception ex) {
                Log2.info("parseInt failed", ex);
            }
        }

        return defValue;
    }

    /**
     * Same prefix rule as parseIntOrDefault, plus at most one dot: "12.5.3" gives 12.5 and "3.2km"
     * gives 3.2.
     */
    public static Float parseFloatOrDefault(String string, Float defValue) {
        int dotFound = 0;
        if(string != null) {
            try {
                boolean plusSign = string.length() > 0 && string.charAt(0) == '+';
                int end;
                int off;
                if(plusSign) {
                    off = 1;
                    end = 1;
                }
                else {
                    off = 0;
                    end = 0;
                }

                while(end < string.length()) {
                    char ch = string.charAt(end);
                    if('.' == ch) {
                        if(dotFound == 0) {
                            dotFound = 1;
                            ++end;
                            continue;
                        }
                    }
                    else {
                        if(Character.isDigit(ch)) {
                            ++end;
                            continue;
                        }

                        if('-' == ch && end == off) {
                            ++end;
                            continue;
                        }
                    }

                    break;
                }

                if(end != off) {
                    defValue = Float.parseFloat(string.substring(off, end));
                }
            }
            catch(Exception ex) {
                Log2.info("parseFloat failed", ex);
            }
        }

        return defValue;
    }

    /**
     * A missing node or unparseable text gives 0.
     */
    public static int nodeToInt(Node node) {
        try {
            return WeatherXmlParser.parseIntOrDefault(WeatherXmlParser.getNodeText(node), Integer.valueOf(0)).intValue();
        }
        catch(Exception ex) {
            Log2.info("node to int failed", ex);
        }

        return 0;
    }

    public static float nodeToFloat(Node node) {
        try {
            return WeatherXmlParser.parseFloatOrDefault(WeatherXmlParser.getNodeText(node), Float.valueOf(0f)).floatValue();
        }
        catch(Exception ex) {
            Log2.info("node to float failed", ex);
        }

        return 0f;
    }

    /**
     * Replaces every occurrence of fragment's first beginIndexSrc chars (the whole fragment when
     * that is 0 or past its length) with fragment[beginIndexDest, endIndexDest). An endIndexDest
     * of 0 means one char. Example: ("abcab", "ab", 1, 1, 0) replaces "a" with "b", giving
     * "bbcbb".
     */
    public static String replaceSubstring(String orig, String fragment, int beginIndexSrc, int beginIndexDest, int endIndexDest) {

        return orig.replace(fragment.substring(0, 0 + (((beginIndexSrc > fragment.length() || beginIndexSrc == 0 ? fragment.length() : beginIndexSrc) + 0))), fragment.substring(beginIndexDest, (endIndexDest != 0 ? endIndexDest : beginIndexDest + 1)));
    }
}
