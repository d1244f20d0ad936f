/*
 * Parses a GFF3 text file into header entries and raw nine-column rows, and writes headers plus
 * GFF3Seq records back out as text. read splits the content into lines, turns '#' lines into
 * GFF3Header objects through addHead, and stores every other non-empty line as a nine-element
 * String array in seq_lines; it does not fill seqs. toString emits heads and then seqs, so rows
 * reach it only when a caller adds them with addSeq. The inner classes each rebuild one header or
 * feature line.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.util.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class GFF3File extends AbstractNGSFile {

    private List<GFF3Header> heads = new ArrayList<>();
    private List<GFF3Seq> seqs = new ArrayList<>();
    
    /**
     * Holds the rows produced by read, one array of exactly nine columns per feature line, in file
     * order; callers reach it through getSeqsArray.
     */
    ArrayList<String[]> seq_lines=new ArrayList<String[]>();
    
    public GFF3File() {
        super(Converter.FileType.GFF3, true);
    }

    List<GFF3Header> getHeader() {
        return heads;
    }
    
    List<GFF3Seq> getSeqs(){
    	return seqs;
    }
    
    ArrayList<String[]> getSeqsArray(){
    	return seq_lines;
    }
    
    public int getSeqCount() {
        return seqs.size();
    }
    
    public int getHeadCount() {
        return heads.size();
    }

    public void addHead(String commentTag, String name, String value){
        heads.add(new GFF3Header(commentTag, name, value));
    }
    
    public void addSeq(String seqid, String source, String type, String start, String end, String score, String strand, String phase, String attributes){
        seqs.add(new GFF3Seq(seqid, source, type, start, end, score, strand, phase, attributes));
    }

    @Override
    public NGSFile read(String file) throws Exception {
        String fileContent = FileHelper.read(file);
        if (fileContent == null) {
            return null;
        }
        // Turning CRLF into LF first means the split on \n leaves no stray \r at the end of a
        // line's last column.
        fileContent = fileContent.replaceAll("(\\r)?\\n", "\n");
        String[] separated = fileContent.split("\n");
        // Clearing makes a second read replace the rows and headers instead of appending to them.
        seq_lines.clear();
        heads.clear();
        for (String line : separated) {
    	    if(line.isEmpty())
    	    {
    	        continue;
    	    }
    	    /*处理文件头*/
    	    else if(line.startsWith("#")){   	        
    	        String commentTag = "";
    	        String name = "";
    	        String value = "";
    	        // Leading '#' and '!' characters form the comment tag, and the first other
    	        // character starts the name; a line made only of those characters adds nothing.
    	        for(int i=0;i<line.length();i++){
    	            char c=line.charAt(i);
    	            if(c=='#'||c=='!'){
    	                continue;
    	            }else{
                        commentTag=line.substring(0, i);
                        String name_value = line.substring(i);
                        // The name runs to the first space and the value is everything after it,
                        // e.g. "##gff-version 3" gives tag "##", name "gff-version" and value "3";
                        // a header line with no space is not added.
                        for(int j=0;j<name_value.length();j++)
                        {
                        	c=name_value.charAt(j);
                        	   if(c==' ')
                               {
                               	  name=name_value.substring(0, j);
                               	  value=name_value.substring(j+1);
                                   addHead(commentTag, name, value);
                                   break;
                               }
                        }                     
                        break;
    	            }
    	        }
    	    }
    	    else{
                String[] seq_line = new String[9];
                // The line must have at least nine tab-separated columns, or the copy below throws
                // ArrayIndexOutOfBoundsException; columns past the ninth are dropped.
                String sArray[] = line.split("\t");
                seq_line[0]=sArray[0];
                seq_line[1]=sArray[1];
                seq_line[2]=sArray[2];
                seq_line[3]=sArray[3];
                seq_line[4]=sArray[4];
                seq_line[5]=sArray[5];
                seq_line[6]=sArray[6];
                seq_line[7]=sArray[7];
                seq_line[8]=sArray[8];
                /*创建分割后的字符串数组，将每一行的列值存进去*/
                seq_lines.add(seq_line);
    	    }
    	}
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<heads.size();i++ ) {
            GFF3Header gh = heads.get(i);
            sb.append(gh.toString());
            sb.append(System.getProperty("line.separator"));
        }
        // Each header line is followed by a separator, but rows are only separated from each
        // other, so the text has no trailing line separator.
        for(int i=0;i<seqs.size();i++) {
            GFF3Seq sq = seqs.get(i);
            sb.append(sq.toString());
            if (i != seqs.size() - 1) {
                sb.append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

    class GFF3Header {
        String commentTag;
        String name;
        String value;
        public GFF3Header(String commentTag, String name, String value) {
            this.commentTag = commentTag;
            this.name = name;
            this.value = value;
        }

        @Override
        public String toString() {
            // Rebuilds the header line, e.g. tag "##", name "sequence-region" and value "ctg 1
            // 100" give "##sequence-region ctg 1 100".
            return commentTag + name + " " + value;
        }
        
        public String getCommentTag() {
            return commentTag;
        }
        
        public String getName() {
            return name;
        }
        
        public String getValue() {
            return value;
        }
    }
    
    class GFF3Seq {
        public String seqid;
        public String source;
        public String type;
        public String start;
        public String end;
        public String score;
        public String strand;
        public String phase;
        public String attributes;
        
        public GFF3Seq(String seqid, String source, String type, String start, String end, String score, String strand, String phase, String attributes) {
            this.seqid = seqid;
            this.source = source;
            this.type = type;
            this.start = start;
            this.end = end;
            this.score = score;
            this.strand = strand;
            this.phase = phase;
            this.attributes = attributes;
        }
        
        @Override
        public String toString() {
            // Joins the nine fields with tabs in GFF3 column order, the inverse of the tab split
            // in read.
            return seqid + "\t" + source + "\t" + type + "\t" + start + "\t" + end + "\t" + score + "\t" + strand + "\t" + phase + "\t" + attributes;
        }
    }
}
