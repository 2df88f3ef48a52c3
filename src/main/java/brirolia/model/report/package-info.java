/**
 * Report model. Dates are written to sidebar.xml as ISO dates.
 */
@XmlJavaTypeAdapters({ @XmlJavaTypeAdapter(type = LocalDate.class, value = LocalDateXmlAdapter.class) })
package brirolia.model.report;

import java.time.LocalDate;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapters;

import io.github.threetenjaxb.core.LocalDateXmlAdapter;
