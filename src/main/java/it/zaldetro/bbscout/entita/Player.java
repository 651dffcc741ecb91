/*
 * Holds a player's name, surname, number and image path, plus the stats recorded for them. The
 * list starts empty and addStat appends one Statistica per call. getStats returns that same list,
 * so a caller that clears or edits it changes the player's own stats.
 */
package it.zaldetro.bbscout.entita;

import java.util.ArrayList;

public class Player {

    String nome, cognome, numero, imagePath;
    ArrayList<Statistica> stats;

    public Player(String nome, String cognome, String numero, String imagePath) {
        this.nome = nome;
        this.cognome = cognome;
        this.numero = numero;
        this.imagePath = imagePath;
        stats = new ArrayList<>();
    }

    public void addStat(float x, float y, int type, int height) {
        stats.add(new Statistica(x, y, type, height));
    }

    public String getNome() {
        return nome;
    }

    public String getCognome() {
        return cognome;
    }

    public String getNumero() {
        return numero;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ArrayList<Statistica> getStats() {
        return stats;
    }
}
