/*
 * Converts between NGSML XML and GFF3 in both directions, either through a whole dom4j tree or by
 * streaming. The GFF3 seqid column is stored once per distinct value as a seq element whose origin
 * text is that seqid. Each GFF3 row becomes a seqinfo that points to its seq through seqref and
 * carries the other eight columns as named feature elements. Reading goes the other way: seq
 * elements are gathered into an nid-to-seqid map first, then each seqinfo is resolved against it
 * into one GFF3 row. The XML-writing paths reset the inherited nid counters before generating
 * identifiers.
 */
package cn.edu.lantatec.ngsml.core.conversion;

import cn.edu.lantatec.ngsml.core.NGSException;
import cn.edu.lantatec.ngsml.io.NGSMLReader;
import cn.edu.lantatec.ngsmllib.CheckFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Typed on GFF3File, so the base class's converter methods take and return GFF3 models.
 */
public class GFF3Converter extends AbstractConverter<GFF3File> {

	public GFF3Converter() {
		// Identifies this converter to the base class as the GFF3 format handler.
		super(FileType.GFF3);

	}

	@Override
	public NGSFile convert(Document doc) throws NGSException {
		// The empty default means a missing attribute fails the check with NGSException instead of
		// a NullPointerException.
		String refFileTypeValue = doc.getRootElement().attributeValue("refFileType", "");
		if (!refFileTypeValue.equals("GFF3")) {
			throw new NGSException(
					"The NGSML file missing attribute: refFileType=\"GFF3\"!");
		}

		GFF3File gff3 = new GFF3File();

		String name;
		String value;
		String commentTag;
		// Matching on name() rather than a plain step lets elements in the document's default
		// namespace match too.
		List list = doc.getRootElement()
				.selectNodes("*[name()='header_lines']/*[name()='meta_info']");
		for (Object obj : list) {
			if (obj instanceof Element) {
				Element e = (Element) obj;
				name = e.attributeValue("name");
				// Absent attributes become empty strings so addHead never receives null.
				if(name==null) name="";
				value = e.attributeValue("value");
				if(value==null) value="";
				commentTag = e.attributeValue("commentTag");
				if(commentTag==null) commentTag="";
				gff3.addHead(commentTag, name, value);
			}
		}

		String nid;
		String s;
		List list_seq = doc.getRootElement()
				.selectNodes("*[name()='list_of_seqs']/*[name()='seq']");
		// Maps each seq nid to its origin text, the GFF3 seqid; a seq without an origin child
		// throws NullPointerException.
		HashMap<String, String> seq = new HashMap<>();
		for (Object obj : list_seq) {
			if (obj instanceof Element) {
				Element e = (Element) obj;
				nid = e.attributeValue("nid");
				Element origin = e.element("origin");
				s = origin.getText();
				seq.put(nid, s);
			}
		}

		String seqid;
		String source;
		String type;
		String start;
		String end;
		String score;
		String strand;
		String phase;
		String attributes;

		String fname;
		String fvalue;

		List list_seqinfo = doc.getRootElement()
				.selectNodes("*[name()='list_of_seqinfos']/*[name()='seqinfo']");
		for (Object obj : list_seqinfo) {
			if (obj instanceof Element) {

				// Reset for every seqinfo so a column missing from this record is empty rather
				// than left over from the previous one.
				seqid = "";
				source = "";
				type = "";
				start = "";
				end = "";
				score = "";
				strand = "";
				phase = "";
				attributes = "";

				Element e = (Element) obj;
				Element seqinfo_seq = e.element("seq");
				s = seqinfo_seq.attributeValue("seqref");
				// An unknown seqref yields a null seqid, which is passed on unchanged.
				seqid = seq.get(s);

				List readFeatures = e.elements("feature");

				for (Object objFeature : readFeatures) {

					if (objFeature instanceof Element) {
						Element f = (Element) objFeature;

						fname = f.attributeValue("name");
						fvalue = f.attributeValue("value");

						// Feature names outside the eight columns are ignored, a repeated name
						// keeps its last value, and a feature without a name makes the switch
						// throw NullPointerException.
						switch (fname) {
							case "source":
								source = fvalue;
								break;
							case "type":
								type = fvalue;
								break;
							case "start":
								start = fvalue;
								break;
							case "end":
								end = fvalue;
								break;
							case "score":
								score = fvalue;
								break;
							case "strand":
								strand = fvalue;
								break;
							case "phase":
								phase = fvalue;
								break;
							case "attributes":
								attributes = fvalue;
								break;
						}
					}
				}

				// Exactly one GFF3 row is added per seqinfo, in document order.
				gff3.addSeq(seqid, source, type, start, end, score, strand,
						phase, attributes);
			}
		}
		return gff3;
	}

	@Override
	public NGSFile convert(String ngsml_file) throws NGSException {
		try {
			// Parses the whole file into memory and delegates to the Document overload; parse
			// errors become NGSException.
			return convert(NGSMLReader.getInstance().read(ngsml_file));
		} catch (DocumentException ex) {
			throw new NGSException(ex.toString());
		}
	}

	@Override
	public int convert(String ngsml_file, String ngs_file) throws NGSException {
		// Streams NGSML straight to GFF3 text without building the full tree; the writer is also
		// closed by try-with-resources on every exit.
		try (FileWriter fw = new FileWriter(ngs_file)) {

			SAXReader saxReader = new SAXReader();
			// Turns off external general and parameter entities, so references to outside files
			// are not loaded while parsing.
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Shared between handlers: the seq handler fills it and the seqinfo handler reads it,
			// so list_of_seqs must come before list_of_seqinfos in the file.
			final HashMap<String, String> seqidMap = new HashMap<>();

			saxReader.addHandler("/ngs/header_lines/meta_info",
					new ElementHandler() {
				@Override
				public void onEnd(ElementPath elem) {

					Element seqNode = elem.getCurrent();
					String name = seqNode.attributeValue("name");
					String value = seqNode.attributeValue("value");
					String commentTag = seqNode.attributeValue("commentTag");

					seqNode.detach();

					try {
						// Writes commentTag, name, a space, then value: "##", "gff-version" and
						// "3" give "##gff-version 3"; a missing attribute prints as "null".
						fw.append(commentTag + name + " " + value
								+ System.getProperty("line.separator"));

					} catch (IOException ex) {
						// onEnd cannot throw a checked exception, so the I/O error is wrapped and
						// ends up as NGSException in one of the catches below.
						throw new UncheckedIOException(ex);
					}
				}

				@Override
				public void onStart(ElementPath elem) {
				}
			});

			saxReader.addHandler("/ngs/list_of_seqs/seq",
					new ElementHandler() {
				@Override
				public void onEnd(ElementPath elem) {

					Element seqNode = elem.getCurrent();
					String nid = seqNode.attributeValue("nid");
					Element origin = seqNode.element("origin");
					// Same layout as the DOM path: the origin text is the seqid, and a seq lacking
					// origin throws NullPointerException.
					String s = origin.getText();

					seqidMap.put(nid, s);
					seqNode.detach();
				}

				@Override
				public void onStart(ElementPath elem) {
				}
			});

			saxReader.addHandler("/ngs/list_of_seqinfos/seqinfo",
					new ElementHandler() {
				@Override
				public void onEnd(ElementPath elem) {

					String seqid = "";
					String source = "";
					String type = "";
					String start = "";
					String end = "";
					String score = "";
					String strand = "";
					String phase = "";
					String attributes = "";

					String fname;
					String fvalue;

					Element seqNode = elem.getCurrent();

					Element seq = seqNode.element("seq");
					String nid = seq.attributeValue("seqref");
					// Unlike the DOM path, an unknown seqref leaves the seqid empty instead of
					// null.
					if (seqidMap.containsKey(nid)) {
						seqid = seqidMap.get(nid);
					}

					fname = "";
					fvalue = "";

					List readFeatures = seqNode.elements("feature");
					for (Object objFeature : readFeatures) {

						if (objFeature instanceof Element) {
							Element f = (Element) objFeature;

							fname = f.attributeValue("name");
							fvalue = f.attributeValue("value");

							// Same column mapping as convert(Document): unknown names are ignored
							// and a null name throws.
							switch (fname) {
								case "source":
									source = fvalue;
									break;
								case "type":
									type = fvalue;
									break;
								case "start":
									start = fvalue;
									break;
								case "end":
									end = fvalue;
									break;
								case "score":
									score = fvalue;
									break;
								case "strand":
									strand = fvalue;
									break;
								case "phase":
									phase = fvalue;
									break;
								case "attributes":
									attributes = fvalue;
									break;
							}
						}
					}

					try {
						// Nine tab-separated columns; "chr1", "src", "gene", "1", "90", ".", "+",
						// ".", "ID=g1" produces one line with eight tabs.
						fw.append(seqid + "\t" + source + "\t" + type + "\t"
								+ start + "\t" + end
								+ "\t"
								+ score
								+ "\t"
								+ strand
								+ "\t"
								+ phase
								+ "\t"
								+ attributes
								+ System.getProperty("line.separator"));

					} catch (IOException ex) {
						throw new UncheckedIOException(ex);
					}

					// Detaching after writing drops the finished seqinfo from the tree SAXReader
					// builds.
					seqNode.detach();

				}

				@Override
				public void onStart(ElementPath elem) {

				}
			});

			// Read the NGSML FILE
			saxReader.read(new File(ngsml_file));
			// Flushes buffered text so the return value is only reached once all output has been
			// written.
			fw.flush();
			fw.close();
			// 1 signals success; every failure is thrown as NGSException instead.
			return 1;
		} catch (DocumentException ex) {
			throw new NGSException(ex.toString());

		} catch (IOException ex) {
			throw new NGSException(ex.toString());

		} catch (Exception ex) {
			throw new NGSException(ex.toString());
		}
	}

	@Override
	public int convert(GFF3File file, String output_file) throws NGSException {

		// Emits XML as SAX events through an identity transformer, so no document tree is held in
		// memory.
		SAXTransformerFactory tff = (SAXTransformerFactory) SAXTransformerFactory
				.newInstance();
		try {
			TransformerHandler handler = tff.newTransformerHandler();
			Transformer tr = handler.getTransformer();
			// Config Encoding
			tr.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING,
					"UTF-8");
			// Indent the output
			tr.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
			// Config Output File
			File f = new File(output_file);
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(f);
			Result result = new StreamResult(fos);
			handler.setResult(result);

			// root

			handler.startDocument();
			AttributesImpl attr = new AttributesImpl();

			attr.clear();
			// refFileType="GFF3" on the root is the marker that convert(Document) requires when
			// reading the file back.
			attr.addAttribute("", "", "xmlns", "",
					"http://ngsml.example/ngsml/version1");
			attr.addAttribute("", "", "version", "", "2.0");
			attr.addAttribute("", "", "xmlns:xsi", "",
					"http://www.w3.org/2001/XMLSchema-instance");
			attr.addAttribute("", "", "xsi:schemaLocation", "",
					"http://ngsml.example/ngsml/version1 http://ngsml.example/ngsml/ngsml.xsd");
			attr.addAttribute("", "", "refFileType", "", "GFF3");
			handler.startElement("", "", "ngs", attr);

			// header_lines is written only when headers exist, whereas convert(GFF3File) always
			// adds it.
			if (file.getHeader().size() > 0) {
				attr.clear();
				handler.startElement("", "", "header_lines", attr);

				for (GFF3File.GFF3Header header : file.getHeader()) {
					String commentTag = header.getCommentTag();
					String name = header.getName();
					String value = header.getValue();

					attr.clear();
					attr.addAttribute("", "", "name", "", name);
					attr.addAttribute("", "", "value", "", value);
					attr.addAttribute("", "", "commentTag", "", commentTag);
					handler.startElement("", "", "meta_info", attr);
					handler.endElement("", "", "meta_info");
				}
				handler.endElement("", "", "header_lines");
			}

			attr.clear();
			handler.startElement("", "", "list_of_seqs", attr);
			// Counters restart for each output; there is no document in this streaming path, so
			// null is passed to the nid helpers.
			resetSequentialNumber();
			String nid;

			HashMap<String, String> seqidMap = new HashMap<>();

			// First pass: one seq per distinct seqid, so rows with seqids chr1, chr1, chr2 produce
			// two seq elements.
			for (String[] gs : file.getSeqsArray()) {
				nid = "";
				if (seqidMap.containsKey(gs[0])) {
					continue;
				} else {
					nid = getUniqueNid(null);
					seqidMap.put(gs[0], nid);
				}

				attr.clear();
				attr.addAttribute("", "", "nid", "", nid);
				handler.startElement("", "", "seq", attr);

				attr.clear();
				handler.startElement("", "", "origin", attr);
				// The seqid itself is written as the origin text.
				handler.characters(gs[0].toCharArray(), 0, gs[0].length());
				handler.endElement("", "", "origin");

				handler.endElement("", "", "seq");
			}

			attr.clear();
			handler.endElement("", "", "list_of_seqs");

			attr.clear();
			handler.startElement("", "", "list_of_seqinfos", attr);
			// Second pass: every row, duplicates included, becomes a seqinfo, in row order.
			for (String[] gs : file.getSeqsArray()) {
				attr.clear();
				attr.addAttribute("", "", "nid", "", getUniqueSeqinfoNid(null));
				handler.startElement("", "", "seqinfo", attr);

				attr.clear();
				// Always found, because the first pass inserted every row's seqid.
				attr.addAttribute("", "", "seqref", "", seqidMap.get(gs[0]));
				handler.startElement("", "", "seq", attr);
				handler.endElement("", "", "seq");
				attr.clear();

				// source
				attr.addAttribute("", "", "name", "", "source");
				// Array slots 1 to 8 hold source, type, start, end, score, strand, phase and
				// attributes in that order.
				attr.addAttribute("", "", "value", "", gs[1]);
				handler.startElement("", "", "feature", attr);
				handler.endElement("", "", "feature");
				attr.clear();
				// type
				attr.addAttribute("", "", "name", "", "type");
				attr.addAttribute("", "", "value", "", gs[2]);
				handler.startElement("", "", "feature", attr);
				handler.endElement("", "", "feature");
				attr.clear();
				// start
				attr.addAttribute("", "", "name", "", "start");
				attr.addAttribute("", "", "value", "", gs[3]);
				handler.startElement("", "", "feature", attr);
				handler.endElement("", "", "feature");
				attr.clear();
				// end
				attr.addAttribute("", "", "name", "", "end");
				attr.addAttribute("", "", "value", "", gs[4]);
				handler.startElement("", "", "feature", attr);
				handler.endElement("", "", "feature");
				attr.clear();
				// score
				attr.addAttribute("", "", "name", "", "score");
				attr.addAttribute("", "", "value", "", gs[5]);
				handler.startElement("", "", "feature", attr);
				handler.endElement("", "", "feature");
				attr.clear();
				// strand
				attr.addAttribute("", "", "name", "", "strand");
				attr.addAttribute("", "", "value", "", gs[6]);
				handler.startElement("", "", "feature", attr);
				handler.endElement("", "", "feature");
				attr.clear();
				// phase
				attr.addAttribute("", "", "name", "", "phase");
				attr.addAttribute("", "", "value", "", gs[7]);
				handler.startElement("", "", "feature", attr);
				handler.endElement("", "", "feature");
				attr.clear();
				// attributes
				attr.addAttribute("", "", "name", "", "attributes");
				attr.addAttribute("", "", "value", "", gs[8]);
				handler.startElement("", "", "feature", attr);
				handler.endElement("", "", "feature");

				handler.endElement("", "", "seqinfo");

			}
			handler.endElement("", "", "list_of_seqinfos");

			// endNGS
			handler.endElement("", "", "ngs");

			// Closes the root's event stream; the output stream is then flushed and closed
			// explicitly.
			handler.endDocument();
			fos.flush();
			fos.close();
			// Returns 1 on success; the caught failures are only printed and reported through the
			// -1 below, not thrown.
			return 1;
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Convert the NGSFile Instance To NGSML Document
	 *
	 * @param file
	 *            The NGS File
	 * @return a NGSML Document
	 * @throws NGSException
	 */
	@Override
	public Document convert(GFF3File file) throws NGSException {

		// Starts from a new document supplied by CheckFactory, whose root receives the GFF3
		// marker.
		Document doc = CheckFactory.getInstance().buildNew();

		Element ngsElement = doc.getRootElement();
		ngsElement.addAttribute("refFileType", "GFF3");

		// All three containers are added up front, even when the file has no headers or rows.
		Element listHeaders = doc.getRootElement()
				.addElement("header_lines");
		Element listSeqs = doc.getRootElement().addElement("list_of_seqs");
		Element listSeqinfos = doc.getRootElement().addElement("list_of_seqinfos");

		// Restarts the nid counters so identifiers in this document begin fresh.
		resetSequentialNumber();
		for (GFF3File.GFF3Header header : file.getHeader()) {
			String commentTag = header.getCommentTag();
			String name = header.getName();
			String value = header.getValue();

			Element meta_info = listHeaders.addElement("meta_info");
			meta_info.addAttribute("name", name);
			meta_info.addAttribute("value", value);
			meta_info.addAttribute("commentTag", commentTag);
		}

		String nid;
		HashMap<String, String> seqidMap = new HashMap<>();

		// Single pass: the first row with a seqid creates its seq element, and later rows reuse
		// the stored nid.
		for (String[] gs : file.getSeqsArray()) {
			nid ="";
			if (seqidMap.containsKey(gs[0])) {
				nid = seqidMap.get(gs[0]);
			} else {
				nid = getUniqueNid(doc);
				seqidMap.put(gs[0], nid);
				Element seq = listSeqs.addElement("seq");
				seq.addAttribute("nid", nid);
				Element origin = seq.addElement("origin");
				origin.setText(gs[0]);
			}

			// Each row gets its own seqinfo whose seqref is the nid just resolved, followed by
			// eight feature elements.
			Element seqinfo = listSeqinfos.addElement("seqinfo");
			seqinfo.addAttribute("nid", getUniqueSeqinfoNid(doc));
			Element seqinfo_seq = seqinfo.addElement("seq");
			seqinfo_seq.addAttribute("seqref", nid);

			Element seqinfo_feature = seqinfo.addElement("feature");
			seqinfo_feature.addAttribute("name", "source");
			seqinfo_feature.addAttribute("value", gs[1]);
			seqinfo_feature = seqinfo.addElement("feature");
			seqinfo_feature.addAttribute("name", "type");
			seqinfo_feature.addAttribute("value", gs[2]);
			seqinfo_feature = seqinfo.addElement("feature");
			seqinfo_feature.addAttribute("name", "start");
			seqinfo_feature.addAttribute("value", gs[3]);
			seqinfo_feature = seqinfo.addElement("feature");
			seqinfo_feature.addAttribute("name", "end");
			seqinfo_feature.addAttribute("value", gs[4]);
			seqinfo_feature = seqinfo.addElement("feature");
			seqinfo_feature.addAttribute("name", "score");
			seqinfo_feature.addAttribute("value", gs[5]);
			seqinfo_feature = seqinfo.addElement("feature");
			seqinfo_feature.addAttribute("name", "strand");
			seqinfo_feature.addAttribute("value", gs[6]);
			seqinfo_feature = seqinfo.addElement("feature");
			seqinfo_feature.addAttribute("name", "phase");
			seqinfo_feature.addAttribute("value", gs[7]);
			seqinfo_feature = seqinfo.addElement("feature");
			seqinfo_feature.addAttribute("name", "attributes");
			seqinfo_feature.addAttribute("value", gs[8]);

		}
		return doc;
	}
}
