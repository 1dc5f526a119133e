/*
 * Holds a named MAC address entry and converts it to and from a JSON object with the keys
 * "nome_pc" and "mac_address". The checking constructor and fromJson apply the same rule, a
 * non-null, non-empty name and address, but the constructor throws DatiWolException while fromJson
 * returns null. The nested NomePresenteException carries a name that is already taken.
 */
package it.Bratatix.raspcontroller.ssh.wol;

import org.json.JSONException;
import org.json.JSONObject;


public class DatiWol {

  public String nome;
  public String macAddress;

  /**
   * Leaves both fields null; fromJson fills them only after each value passes its check.
   */
  public DatiWol(){}

  public DatiWol(String nome, String macAddress) throws DatiWolException {
    if(nome==null || nome.isEmpty())
      throw new DatiWolException("Nome non valido");
    this.nome = nome;

    if(macAddress==null || macAddress.isEmpty())
      throw new DatiWolException("Mac Address non valido");
    this.macAddress = macAddress;
  }

  public static DatiWol fromJson(JSONObject json){
    if(json==null)
      return null;

    DatiWol dati = new DatiWol();
    try {
      String nome = json.getString("nome_pc");
      if(nome==null || nome.isEmpty())
        throw new DatiWolException("Nome non valido");
      dati.nome = nome;

      String macAddress = json.getString("mac_address");
      if(macAddress==null || macAddress.isEmpty())
        throw new DatiWolException("Mac Address non valido");
      dati.macAddress = macAddress;

      return dati;

    } catch (JSONException e) {
      // A missing key lands here and, like a failed check above, makes the method return null
      // instead of throwing.
      e.printStackTrace();
      return null;
    } catch (DatiWolException e) {
      return null;
    }
  }

  public JSONObject toJson(){
    JSONObject dati = new JSONObject();
    try {
      dati.put("nome_pc", nome);
      dati.put("mac_address", macAddress);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return dati;
  }

  @Override
  public String toString() {
    return toJson().toString();
  }



  public static class DatiWolException extends Exception {
    public DatiWolException(String s) {
      super(s);
    }
  }

  public static class NomePresenteException extends Exception {
    public final String nome;

    public NomePresenteException(String nome) {
      super("Nome già presente: " + nome);
      this.nome = nome;
    }
  }
}
