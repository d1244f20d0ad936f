/*
 * Mandatory single file element that links to external data. Its build adds a required path, a
 * filetype drawn from fasta, fastq or qual that defaults to fasta, an integer no that defaults to
 * 1, and an annotation at seqno 0.
 */
package cn.edu.lantatec.ngsmllib.node;

/**
 * 文件元素，用于关联外部数据文件。
 *
 */
public class File extends BasicElement {

    public File(NGSElement parent) {
        super("file", parent);
        this.text = false;
        this.max = 1;
        this.min = 1;
    }

    @Override
    public NGSElement build() {
        BasicAttribute path = new BasicAttribute<>("path", StringType.DEFAULTSTRING);
        path.use = NGSAttribute.AttributeUse.required;
        children.add(path);
        // A new StringType is built from this array on every build call.
        StringType filetypeEnu = new StringType(new String[]{"fasta", "fastq", "qual"});
        BasicAttribute filetype = new BasicAttribute<>("filetype", filetypeEnu);
        filetype.defaultValue = "fasta";
        children.add(filetype);
        BasicAttribute no = new BasicAttribute<>("no", IntType.DEFAULTINT);
        no.defaultValue = "1";
        children.add(no);
        Annotation anno = new Annotation(this);
        anno.seqno = 0;
        children.add(anno.build());
        return this;
    }

}
