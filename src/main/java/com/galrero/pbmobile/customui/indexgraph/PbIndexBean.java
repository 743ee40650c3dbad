/*
 * Holds one indicator's configuration as PbIndexManager builds it from its table. The public id,
 * user params and outputs are read and edited directly by charts and settings screens. Defaults,
 * hints and dashed-line levels are set only within the package through setDefaults. One instance
 * is shared by every user, so a change to UserParams is seen everywhere at once, and it is stored
 * only when the manager writes it.
 */
package com.galrero.pbmobile.customui.indexgraph;

import java.util.List;

/**
 * One indicator's configuration: its id (the class name less "Index"), params, outputs and the
 * chart it belongs to.
 */
public class PbIndexBean {
    /**
     * Also used as the prefix of the implementation class name and as the key suffix of the saved
     * params, so changing it breaks both lookups.
     */
    public String IndexId;
    public List<String> UserParams;
    /** output line names; in MA, "%n" stands for the n-th user param */
    public List<String> OutputId;
    /** per output: "L" line, "CIRCLEDOT" dots, "COLORSTICK" or "VOLSTICK" bars */
    public List<String> OutputType;
    private int type;
    private List<String> defaultParams;
    private List<String> prevHint;
    private List<String> nextHint;
    /**
     * Starts empty rather than null, so a bean never given defaults reports no dashed lines.
     */
    private double[] horizontalLines = new double[0];

    public String getIndexId() {
        return IndexId;
    }

    public void setIndexId(String indexId) {
        IndexId = indexId;
    }

    /**
     * @return 0 main chart, 1 sub chart, -1 a list header
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return per param, the text before its box: its name and "(min -- max)"
     */
    public List<String> getPrevHint() {
        return prevHint;
    }

    public List<String> getNextHint() {
        return nextHint;
    }

    public List<String> getDefaultParams() {
        return defaultParams;
    }

    public List<String> getUserParams() {
        return UserParams;
    }

    public void setUserParams(List<String> params) {
        UserParams = params;
    }

    /**
     * @return the levels of the dashed lines of the sub chart, in displayed units
     */
    public double[] getHorizontalLinesArray() {
        return horizontalLines;
    }

    /**
     * PbIndexManager passes the param names as prevHint and the "(min -- max)" texts as nextHint.
     */
    void setDefaults(List<String> defaultParams, List<String> prevHint, List<String> nextHint, double[] horizontalLines) {
        this.defaultParams = defaultParams;
        this.prevHint = prevHint;
        this.nextHint = nextHint;
        this.horizontalLines = horizontalLines;
    }
}
