/*
 * Stores the list of DatiWol entries as one JSON array string under "lista_wol" in the app's
 * default shared preferences. Every operation reads the list fresh through load and writes the
 * whole list back through save, so there is no cached copy to keep in sync. add refuses a name
 * already present, ignoring case; replace drops the entry named like the original and appends the
 * new one, so a replaced entry moves to the end.
 */
package it.Bratatix.raspcontroller.ssh.wol;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WolRepository {

    public final SharedPreferences prefs;

    public WolRepository(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public List<DatiWol> load() {
        String salvataggio = prefs.getString("lista_wol", null);

        if (salvataggio == null) {
            return new ArrayList<>();
        }

        // Elements that fromJson rejects are skipped, but a malformed string or a non-object
        // element throws and empties the whole result.
        try {
            JSONArray array = new JSONArray(salvataggio);
            ArrayList<DatiWol> result = new ArrayList<>(array.length());

            for (int i = 0; i < array.length(); i++) {
                JSONObject datiJson = array.getJSONObject(i);
                DatiWol dati = DatiWol.fromJson(datiJson);
                if (dati != null) {
                    result.add(dati);
                }
            }

            // The capacity was sized for every element, so it is trimmed once the skipped ones are
            // gone.
            result.trimToSize();
            return result;
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public final void save(List<DatiWol> listaWol) {
        JSONArray array = new JSONArray();
        for (DatiWol datiWol : listaWol) {
            array.put(datiWol.toJson());
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following load already sees the new list.
        prefs.edit().putString("lista_wol", array.toString()).apply();
    }

    /**
     * Excluding the element named like <code>dati</code> from {@link #load()}.
     * @param dati The element whose name is excluded from {@link #load()}.
     * @return List obtained by excluding the last element named like <code>dati</code> from {@link #load()}.
     */
    public final List<DatiWol> withoutName(final DatiWol dati) {
        List<DatiWol> listaWol = load();
        int toRemove = -1;
        // There is no break, so the last match wins: with stored names "PC" then "pc" and dati
        // named "Pc", index 1 is removed.
        for (int i = 0, s = listaWol.size(); i < s; i++) {
            if (listaWol.get(i).nome.equalsIgnoreCase(dati.nome)) {
                toRemove = i;
            }
        }
        if (toRemove != -1) {
            listaWol.remove(toRemove);
        }
        return listaWol;
    }

    public void add(DatiWol dati)
            throws DatiWol.DatiWolException, DatiWol.NomePresenteException {
        String nome = dati.nome;

        boolean nomeGiaPresente = false;
        // A null or empty name skips the duplicate check.
        if (nome != null && !nome.isEmpty()) {
            for (DatiWol d : load()) {
                if (d.nome.equalsIgnoreCase(nome)) {
                    nomeGiaPresente = true;
                    break;
                }
            }
        }

        if (nomeGiaPresente) {
            throw new DatiWol.NomePresenteException(dati.nome);
        }

        List<DatiWol> listaWol = load();
        listaWol.add(dati);
        save(listaWol);
    }

    public void replace(DatiWol original, DatiWol toRegister)
            throws DatiWol.DatiWolException {
        // If no stored name matches original, nothing is removed and toRegister is simply
        // appended.
        List<DatiWol> listaWol = withoutName(original);
        listaWol.add(toRegister);
        save(listaWol);
    }
}
