package br.com.telrefen.Classes;

/**
 * Antecedência do alerta de um agendamento (dias, horas e minutos); campo vazio vale 0.
 */
public class TempoAlerta {

    private int dia;
    private int hora;
    private int minutos;

    public TempoAlerta(String dias, String horas, String minutos) {
        this.dia = dias.length() > 0 ? Integer.valueOf(dias) : 0;
        this.hora = horas.length() > 0 ? Integer.valueOf(horas) : 0;
        this.minutos = minutos.length() > 0 ? Integer.valueOf(minutos) : 0;
    }

    public int getDia() {
        return dia;
    }

    public int getHora() {
        return hora;
    }

    public int getMinutos() {
        return minutos;
    }
}
