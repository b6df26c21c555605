package br.com.telrefen;

import br.com.telrefen.Classes.Usuario;

import java.util.ArrayList;

/**
 * Estado global do aplicativo: usuário logado, publicações lidas e aviso de publicação apagada.
 */
public class Prius {

    public static Usuario usuario;
    public static ArrayList<Integer> listaPubLidas;
    public static Boolean pubApagada = false;

}
