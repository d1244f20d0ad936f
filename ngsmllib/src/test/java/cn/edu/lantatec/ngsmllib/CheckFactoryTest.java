/*
 * Checks CheckFactory's validation of ngs documents: each test builds a small valid document with
 * one seq, breaks a single rule, and expects check to throw an NGSMLException whose error kind,
 * message or xpath identifies the rule. The last test covers find, which resolves a path to a
 * Checker that lists the attributes and child elements allowed there and exposes attribute types.
 */
package cn.edu.lantatec.ngsmllib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class CheckFactoryTest {

    private final CheckFactory factory = CheckFactory.getInstance();

    /** ngs with one seq holding an annotation and an origin, as the converters write it. */
    private Document document() {
        // buildNew supplies the ngs root; the seq added under it has the required nid and origin,
        // so the unmodified document passes.
        Document doc = factory.buildNew();
        Element seq = doc.getRootElement().addElement("list_of_seqs").addElement("seq");
        seq.addAttribute("nid", "s1");
        seq.addElement("annotation").setText("read one");
        seq.addElement("origin").setText("ACGT");
        return doc;
    }

    private Element seq(Document doc) {
        return doc.getRootElement().element("list_of_seqs").element("seq");
    }

    private NGSMLException rejected(Document doc) {
        // Returns the thrown exception so callers can inspect its error kind, message or xpath.
        return assertThrows(NGSMLException.class, () -> factory.check(doc));
    }

    @Test
    void acceptsAWellFormedDocument() throws NGSMLException {
        // A document with no errors makes check return 0.
        assertEquals(0, factory.check(document()));
    }

    @Test
    void rejectsAMissingRequiredAttribute() {
        Document doc = document();
        seq(doc).remove(seq(doc).attribute("nid"));
        NGSMLException ex = rejected(doc);
        // The xpath names the element that lacks the attribute, not the attribute itself.
        assertEquals("/ngs/list_of_seqs/seq", ex.getXpath());
        assertEquals("nid is required!", ex.getMessage());
    }

    @Test
    void rejectsChildrenInTheWrongSequence() {
        Document doc = document();
        Element root = doc.getRootElement();
        Element seqs = root.element("list_of_seqs");
        // Taking list_of_seqs out and adding it back appends it after the new list_of_seqinfos,
        // reversing the order the schema expects.
        root.remove(seqs);
        root.addElement("list_of_seqinfos");
        root.add(seqs);
        assertEquals(NGSMLException.Error.WrongSequence, rejected(doc).getError());

        // annotation must come before origin inside seq
        doc = document();
        Element annotation = seq(doc).element("annotation");
        seq(doc).remove(annotation);
        // Re-adding annotation appends it after origin.
        seq(doc).add(annotation);
        assertEquals(NGSMLException.Error.WrongSequence, rejected(doc).getError());
    }

    @Test
    void rejectsOriginAndFileTogetherOrNeither() {
        Document doc = document();
        seq(doc).addElement("file").addAttribute("path", "a.fasta");
        // Messages are matched exactly as the checker words them.
        assertEquals("Cannot exist togethor: origin and file!", rejected(doc).getMessage());

        doc = document();
        seq(doc).remove(seq(doc).element("origin"));
        assertEquals("Must exist one: origin and file!", rejected(doc).getMessage());
    }

    @Test
    void rejectsWrongValuesAndUnknownNodes() {
        Document doc = document();
        // s-1 is rejected while s_1 passes the same type below, so the hyphen is what fails the
        // nid type.
        seq(doc).attribute("nid").setValue("s-1");
        assertEquals(NGSMLException.Error.InvalidType, rejected(doc).getError());

        doc = document();
        // Text directly inside a list element is reported as a type error, not an element error.
        doc.getRootElement().element("list_of_seqs").addText("text");
        assertEquals(NGSMLException.Error.InvalidType, rejected(doc).getError());

        doc = document();
        seq(doc).addElement("comment");
        // A child name the seq does not allow gives InvalidElement.
        assertEquals(NGSMLException.Error.InvalidElement, rejected(doc).getError());

        doc = document();
        seq(doc).addElement("annotation");
        // A second annotation exceeds the number of annotations a seq allows.
        assertEquals(NGSMLException.Error.InvalidCount, rejected(doc).getError());
    }

    @Test
    void findListsTheChildrenTheEditorMayAdd() throws NGSMLException {
        Checker seq = factory.find("/ngs/list_of_seqs/seq");
        assertArrayEquals(new String[]{"nid", "name", "desc"}, seq.listAttrs());
        // the choice between origin and file is flattened into the element list
        assertArrayEquals(new String[]{"annotation", "origin", "file"}, seq.listElements());

        Checker nid = factory.find("/ngs/list_of_seqs/seq/@nid");
        assertTrue(nid.isAttr());
        assertTrue(nid.getAttrType().isValid("s_1"));

        // Both an unknown element under a known path and an unknown root make find throw.
        assertThrows(NGSMLException.class, () -> factory.find("/ngs/list_of_seqs/read"));
        assertThrows(NGSMLException.class, () -> factory.find("/fasta"));
    }
}
