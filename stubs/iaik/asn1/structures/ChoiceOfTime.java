/*
 * Stand-in for the class of the same name that the library's maker ships; it is not that class.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.GeneralizedTime;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.DERUTCTime;

import standin.Asn1Bridge;

/**
 * A time, encoded as UTCTime or, once set so, as GeneralizedTime.
 */
public class ChoiceOfTime {

  private final Date date;

  private ASN encodingType;

  /**
   * Creates a time.
   *
   * @param date the time
   */
  public ChoiceOfTime(Date date) {
    this.date = date;
  }

  /**
   * Reads a decoded GeneralizedTime.
   *
   * @param time the GeneralizedTime
   * @exception CodingException if it holds no valid time
   */
  public ChoiceOfTime(GeneralizedTime time) throws CodingException {
    try {
      date = ASN1GeneralizedTime.getInstance(Asn1Bridge.toBc(time)).getDate();
    } catch (ParseException ex) {
      throw new CodingException("Invalid GeneralizedTime: " + time);
    }
    encodingType = ASN.GeneralizedTime;
  }

  /**
   * Returns the time.
   *
   * @return the time
   */
  public Date getDate() {
    return date;
  }

  /**
   * Sets the type that {@link #toASN1Object} encodes to.
   *
   * @param type ASN.GeneralizedTime, or any other for UTCTime
   */
  public void setEncodingType(ASN type) {
    encodingType = type;
  }

  /**
   * Encodes the time (to whole seconds).
   *
   * @return the GeneralizedTime or UTCTime
   */
  public ASN1Object toASN1Object() {
    return Asn1Bridge.fromBc((encodingType == ASN.GeneralizedTime) ? new ASN1GeneralizedTime(date) : new DERUTCTime(date));
  }

  public String toString() {
    return date.toString();
  }
}
